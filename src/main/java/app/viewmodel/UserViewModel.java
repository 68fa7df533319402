/*
 * Lets screens sign in, update a profile and send feedback through one UserApi owned by each view
 * model, with results reported to an EventAdapter listener.
 */
package app.viewmodel;

import androidx.lifecycle.ViewModel;

import app.model.UserProfileModel;
import app.api.UserApi;
import app.events.EventAdapter;

import kotlin.jvm.internal.Intrinsics;

public final class UserViewModel extends ViewModel
{
    private final UserApi repository;


    public UserViewModel()
    {
        // Created per view model rather than taken from a shared instance, so clear acts only on
        // this object.
        repository = new UserApi();
    }


    public final void clear()
    {
        // Cancels the pending request on this view model's own API object.
        repository.cancelRequest();
    }



    public final void sendFeedback(String message, UserProfileModel userProfile, EventAdapter listener)
    {
        // A null profile throws here, before any request starts. login and updateProfile check it
        // the same way.
        Intrinsics.checkNotNull(userProfile);
        repository.contactUs(message, userProfile, listener);
    }


    public final void login(UserProfileModel userProfile, String token, int tokenType, EventAdapter listener)
    {
        Intrinsics.checkNotNull(userProfile);
        repository.login(userProfile, token, tokenType, listener);
    }


    public final void updateProfile(UserProfileModel userProfile, EventAdapter listener)
    {
        Intrinsics.checkNotNull(userProfile);
        repository.updateProfile(userProfile, listener);
    }
}
