/*
 * Forwards event and race-history work to the shared RaceRepository instance: load calls take an
 * EventAdapter listener for their results, while the getters hand out the repository's live data
 * lists. Each getter fetches its live data from the repository on first use and keeps returning
 * that cached object afterwards, so observers added later watch the same object.
 */
package app.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.android.gms.maps.model.LatLng;

import app.model.EventModel;
import app.model.ParticipatedCrewModel;

import app.api.RaceRepository;
import app.events.EventAdapter;
import app.network.NullChecks;

import java.util.ArrayList;
import java.util.List;

public final class HistoryViewModel extends ViewModel
{
    /**
     * Unset until the matching getter first runs; no method here clears them again.
     */
    private MutableLiveData<List<EventModel>> eventsLiveData, nearbyEventsLiveData;



    public final void cancelRequests()
    {
        // Acts on the repository instance that every call in this class uses.
        RaceRepository.Companion.getInstance().cancelRequests();
    }



    public final MutableLiveData<List<EventModel>> getNearbyEvents()
    {
        if (NullChecks.isNull(nearbyEventsLiveData))
            nearbyEventsLiveData = RaceRepository.Companion.getInstance().getNearbyEvents();

        return nearbyEventsLiveData;
    }



    /**
     * Loads one event's details; the listener's onEvent gets the EventModel.
     */
    public final void getEvent(String id, EventAdapter listener)
    {
        RaceRepository.Companion.getInstance().loadDetails(id, listener);
    }


    public final void searchNearby(LatLng latLng, EventAdapter listener)
    {
        RaceRepository.Companion.getInstance().loadNearbyEvents(latLng, listener);
    }


    public final void loadLatest(EventAdapter listener)
    {
        RaceRepository.Companion.getInstance().loadUserEvents(listener);
    }


    public final MutableLiveData<List<EventModel>> getEvents()
    {
        // Same lazy caching as getNearbyEvents, here for the user events.
        if (NullChecks.isNull(eventsLiveData))
            eventsLiveData = RaceRepository.Companion.getInstance().getUserEvents();

        return eventsLiveData;
    }



    public final void loadRaceHistory(ArrayList<ParticipatedCrewModel> modelList, EventAdapter listener)
    {
        RaceRepository.Companion.getInstance().loadRaceHistory(modelList, listener);
    }



    public final void loadResults(EventAdapter listener)
    {
        RaceRepository.Companion.getInstance().loadResults(listener);
    }



    public final void deleteRaceHistory(ParticipatedCrewModel model)
    {
        // Unlike the other calls, deletion takes no listener, so its outcome is not reported back
        // through this method.
        RaceRepository.Companion.getInstance().deleteRaceHistory(model);
    }


    public final void participateInEvent(ParticipatedCrewModel model, EventModel eventModel, EventAdapter listener)
    {
        RaceRepository.Companion.getInstance().participateInEvent(model, eventModel, listener);
    }
}
