/*
 * Runs place-autocomplete searches off the main thread and publishes the matches as SearchModel
 * lists through the LiveData results. search cancels the task it holds and then starts a new
 * SearchTask for each term, so only the latest task is tracked. Each task builds a request with
 * its own session token and asks a Places client for predictions. Each prediction becomes a
 * SearchModel with the term wrapped in markup, and the list is posted to results.
 */
package app.api

import android.graphics.Typeface
import android.os.AsyncTask
import android.text.style.CharacterStyle
import android.text.style.StyleSpan
import androidx.lifecycle.MutableLiveData
import app.network.NullChecks
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.libraries.places.api.model.AutocompleteSessionToken
import com.google.android.libraries.places.api.model.TypeFilter
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse
import app.model.SearchModel
import com.ralnovia.android.utils.MyApplication

class CountryRepository {

    // Keep the task so we can cancel it when a new request is generated
    private var currentTask: SearchTask? = null

    // Observed by the UI; the search task posts its results here
    val results: MutableLiveData<List<SearchModel>> = MutableLiveData()

    /**
     * Cancels the held task with interruption but keeps the reference, so a later search replaces
     * it. Cancelling the AsyncTask does not unregister a success listener that the task has
     * already added to the Places call.
     */
    fun cancel() {
        if (NullChecks.isNotNull(currentTask)) {
            currentTask!!.cancel(true)
        }
    }

    fun search(term: String?) {
        if (NullChecks.isNotNull(currentTask)) {
            currentTask!!.cancel(true)
        }
        // A new task is needed for each search because an AsyncTask instance can be executed only
        // once. Each new task also gets a fresh session token.
        currentTask = SearchTask(results)
        currentTask!!.execute(term)
    }

    private class SearchTask internal constructor(private val searchList: MutableLiveData<List<SearchModel>>) :
        AsyncTask<String, Void?, Void?>() {
        /**
         * Passed to getPrimaryText and getSecondaryText to style the matched ranges. The toString
         * calls below keep only the plain text, so the visible highlighting comes from
         * highlightMatches.
         */
        private val boldSpan: CharacterStyle = StyleSpan(Typeface.BOLD)
        private val sessionToken: AutocompleteSessionToken = AutocompleteSessionToken.newInstance()
        /** A null term throws on the !! below. */
        override fun doInBackground(vararg params: String?): Void? {
            return fetchPredictions(params[0]!!)
        }

        private fun fetchPredictions(term: String): Void? {
            // ESTABLISHMENT limits the predictions to that place type. The session token belongs
            // to this task, so each search sends a different token.
            val request: FindAutocompletePredictionsRequest =
                FindAutocompletePredictionsRequest.builder()
                    .setTypeFilter(TypeFilter.ESTABLISHMENT)
                    .setSessionToken(sessionToken)
                    .setQuery(term)
                    .build()
            // Filled by the success listener, which runs when findAutocompletePredictions
            // completes and not within this method's own flow.
            val predictions: MutableList<SearchModel> = ArrayList()
            predictions.clear()
            MyApplication.getInstanceOrThrow().createPlacesClient()
                .findAutocompletePredictions(request)
                .addOnSuccessListener(object : OnSuccessListener<FindAutocompletePredictionsResponse> {
                    override fun onSuccess(response: FindAutocompletePredictionsResponse) {
                        for (prediction in response.autocompletePredictions) {
                            val placeId = prediction.placeId
                            // Latitude and longitude start at 0.0 here, so the place id is the
                            // only location data a model carries.
                            val model = SearchModel(
                                prediction.getPrimaryText(boldSpan).toString(),
                                prediction.getSecondaryText(boldSpan).toString(),
                                0.0, 0.0, placeId
                            )
                            model.primary = highlightMatches(
                                term,
                                model.primary
                            )
                            model.secondary = highlightMatches(
                                term,
                                model.secondary
                            )
                            predictions.add(model)
                        }
                        // postValue can be called from any thread. If several values are posted
                        // before the main thread runs, LiveData delivers only the latest to its
                        // observers.
                        searchList.postValue(predictions)
                    }
                })
                // Failures are ignored
                .addOnFailureListener { }
            // Posts the list as it stands when the Places call returns, which can be before the
            // listener has added anything. Observers may therefore see an empty list first and the
            // filled one later.
            searchList.postValue(predictions)
            return null
        }

        /**
         * First turns each literal backslash-n pair into <br> and double quotes into single
         * quotes. Then it wraps each match of the term, in any case, in red bold markup, always
         * showing the term as typed. Example: term "par", text "Paris" gives
         * "<font color=#b02429><b>par</b></font>is".
         */
        private fun highlightMatches(token: String, strInput: String?): String {
            var str = strInput!!
            str = (str.replace("\\\\n".toRegex(), "<br>")).replace("\"", "'")
            // Regex.escape makes characters such as '.' or '(' in the term match literally instead
            // of acting as regex syntax.
            str = Regex(Regex.escape(token), RegexOption.IGNORE_CASE).replace(str) { "<font color=#b02429><b>" + token + "</b></font>" }
            return str
        }
    }
}
