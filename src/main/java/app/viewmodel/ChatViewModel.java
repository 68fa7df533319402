package app.viewmodel;

import androidx.lifecycle.ViewModel;

import app.model.UserProfileModel;
import app.api.UserApi;
import app.events.EventAdapter;

import kotlin.jvm.internal.Intrinsics;

public final class ChatViewModel extends ViewModel
{
    private final UserApi repository;


    public ChatViewModel()
    {
        repository = new UserApi();
    }


    /**
     * Cancels requests only on the UserApi owned by this view model.
     */
    public final void clear()
    {
        repository.cancelRequest();
    }



    public final void sendMessage(String message, UserProfileModel userProfile, EventAdapter listener)
    {
        // A null profile throws here, before any request starts. joinChat and leaveChat check it
        // the same way.
        Intrinsics.checkNotNull(userProfile);
        repository.contactUs(message, userProfile, listener);
    }


    public final void sendFeedback(String message, UserProfileModel userProfile, EventAdapter listener)
    {
        sendMessage(message, userProfile, listener);
    }


    public final void joinChat(UserProfileModel userProfile, String token, int eventId, EventAdapter listener)
    {
        Intrinsics.checkNotNull(userProfile);
        repository.login(userProfile, token, eventId, listener);
    }


    public final void leaveChat(UserProfileModel userProfile, EventAdapter listener)
    {
        Intrinsics.checkNotNull(userProfile);
        repository.updateProfile(userProfile, listener);
    }
}
