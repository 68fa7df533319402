/*
 * Binds an array of race result models to RecyclerView rows, each showing organizer, event title,
 * distance, speed, checkpoints, bonus, penalty, times and status, plus a nested list of checkpoint
 * times when there are any. The row count is fixed from the array at construction, and each bind
 * reads one element by position. Because holders are recycled, every bind rewrites the text and
 * visibility of all optional parts so that nothing from an earlier row remains. A bind may also
 * write a computed time taken back onto the model, and later binds then reuse it.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralnovia.android.R;
import com.ralnovia.android.utils.ResponseParser;

import app.ui.AppSettings;
import app.ui.GlideImageLoader;
import app.network.NullChecks;
import app.model.CheckPoint;
import app.model.RaceResultModel;

import java.util.Calendar;

/**
 * Result adapter for displaying the list of race results.
 */

public final class ResultAdapter extends RecyclerView.Adapter<ResultAdapter.ResultViewHolder> {
    private final RaceResultModel[] models;
    private int itemCount;

    public ResultAdapter(RaceResultModel[] modelList) {
        this.models = modelList;
        // Taken once from the array length; a null array throws here.
        this.itemCount = modelList.length;
    }

    @Override
    public void onBindViewHolder(ResultViewHolder resultViewHolder, int i) {
        resultViewHolder.bindModel(models[i]);
    }

    @Override
    public ResultViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater
                .from(viewGroup.getContext())
                .inflate(R.layout.adapter_result, viewGroup, false);
        return new ResultViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    public final class ResultViewHolder extends RecyclerView.ViewHolder {
        public ResultViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Each view is looked up by id on every bind rather than being cached in the holder.
         */
        public final void bindModel(RaceResultModel model) {
            TextView textView = itemView.findViewById(R.id.id_text_organizer);
            textView.setText(model.getOrganizerName());
            // With no participant number the title is just the event name; otherwise it becomes
            // the event name, a colon, the localized label and then the number.
            if (NullChecks.isNullOrEmptyString(model.getParticipantNumber())) {
                TextView textView2 = itemView.findViewById(R.id.id_text_title);
                textView2.setText(model.getEventName());
            } else {
                TextView textView3 = itemView.findViewById(R.id.id_text_title);
                textView3.setText(model.getEventName() + " : " + itemView.getContext().getString(R.string.string_label_cmo) + " " + model.getParticipantNumber());
            }
            GlideImageLoader.loadCircularImage(itemView.getContext(), model.getLogoPath(), itemView.findViewById(R.id.id_image_organizer), R.drawable.image_vd_user_default);
            TextView textView4 = itemView.findViewById(R.id.id_text_distance);
            // The total distance is boxed as a Double and passed to the shared formatter instance
            // for display.
            textView4.setText(ResponseParser.companion.getInstance().formatDecimal(Double.valueOf(model.getTotalDistanceCovered())));
            // Unit code 2 shows the fixed text Miles; every other code, including unknown ones,
            // falls back to the localized kilometre label.
            if (model.getDistanceUnit() != 2) {
                TextView textView5 = itemView.findViewById(R.id.id_text_distance_unit);
                textView5.setText(itemView.getContext().getString(R.string.string_label_km));
            } else {
                TextView textView6 = itemView.findViewById(R.id.id_text_distance_unit);
                textView6.setText("Miles");
            }
            TextView textView7 = itemView.findViewById(R.id.id_text_speed);
            textView7.setText(String.valueOf(model.getAverageSpeed()));
            TextView textView8 = itemView.findViewById(R.id.id_text_checkpoints);
            textView8.setText(String.valueOf(model.getCheckpointCompleted()));
            TextView textView9 = itemView.findViewById(R.id.id_text_bonus);
            int bonus = model.getBonus();
            String bonusText;
            // A zero bonus hides the bonus row and a non-zero one shows it again; this must be
            // reset on each bind because a recycled row may have been hidden. A bonus of 5
            // displays as +5.
            if (bonus == 0) {
                LinearLayout bonusLayout = itemView.findViewById(R.id.id_parent_bonus);
                bonusLayout.setVisibility(View.GONE);
                bonusText = "0";
            } else {
                LinearLayout bonusLayout = itemView.findViewById(R.id.id_parent_bonus);
                bonusLayout.setVisibility(View.VISIBLE);
                bonusText = "+" + model.getBonus();
            }
            textView9.setText(bonusText);
            TextView textView10 = itemView.findViewById(R.id.id_text_speed_penalty);
            // Penalties below 1 show 0; otherwise the value gets a minus sign, so a penalty of 3
            // displays as -3.
            textView10.setText(model.getOverSpeedPenalty() < 1 ? "0" : "-" + model.getOverSpeedPenalty());
            CharSequence startTimeText = model.getStartTime();
            ((TextView) itemView.findViewById(R.id.id_text_start_time)).setText("");
            ((TextView) itemView.findViewById(R.id.id_text_end_time)).setText("");
            ((TextView) itemView.findViewById(R.id.id_text_time_taken)).setText("");
            // The end time is read only when a start time exists, and the time taken only when
            // both exist, because the fallback calculation needs both parsed dates. Missing ones
            // stay empty.
            if (startTimeText != null && startTimeText.length() != 0) {
                TextView textView11 = itemView.findViewById(R.id.id_text_start_time);
                textView11.setText(AppSettings.dateFormatter.getInstance().formatDateTime(model.getStartTime()));
                CharSequence endTimeText = model.getEndTime();
                if (endTimeText != null && endTimeText.length() != 0) {
                    TextView textView12 = itemView.findViewById(R.id.id_text_end_time);
                    textView12.setText(AppSettings.dateFormatter.getInstance().formatDateTime(model.getEndTime()));
                    CharSequence timeTakenText = model.getTimeTaken();
                    // Compute the time taken when it was not provided
                    if (timeTakenText == null || timeTakenText.length() == 0) {
                        AppSettings formatter = AppSettings.dateFormatter.getInstance();
                        Calendar tillDate = formatter.parseCalendar(model.getEndTime());
                        // The difference is requested in seconds between the parsed end and the
                        // parsed start, and the resulting whole number is formatted into the
                        // duration text.
                        int duration = formatter.getDifference(Calendar.SECOND, tillDate, formatter.parseCalendar(model.getStartTime()));
                        // Storing the text on the model means a later bind of the same result
                        // finds the time taken already set and skips parsing again.
                        model.setTimeTaken(AppSettings.dateFormatter.getInstance().formatDuration(duration));
                    }
                    TextView textView13 = itemView.findViewById(R.id.id_text_time_taken);
                    textView13.setText(model.getTimeTaken());
                }
            }
            TextView textView14 = itemView.findViewById(R.id.id_text_status);
            Context statusContext = itemView.getContext();
            int status = model.getStatus();
            // Status 2 shows the aborted label, 3 finished, 4 timeout, and any other value shows the
            // not-uploaded label.
            textView14.setText(statusContext.getString(status != 2 ? status != 3 ? status != 4 ? R.string.string_label_race_data_not_uploaded : R.string.string_label_race_status_timeout : R.string.string_label_race_status_finished : R.string.string_label_race_status_aborted));
            TextView textView15 = itemView.findViewById(R.id.id_text_status);
            // The colour depends only on codes 2 and 3; every other status, including 4 and the
            // not-uploaded case, uses the timeout colour.
            textView15.setTextColor(ContextCompat.getColor(statusContext, status != 2 ? status != 3 ? R.color.colorRaceTimeOut : R.color.colorRaceFinished : R.color.colorRaceAbort));
            app.model.NamedTimeStamp[] checkPoints = model.getCheckPoints();
            if (checkPoints != null && checkPoints.length != 0) {
                RecyclerView recyclerView = itemView.findViewById(R.id.id_recycler_view);
                // A new layout manager and a new checkpoint adapter holding this row's checkpoints
                // are attached on each bind, replacing whatever the recycled nested list showed
                // before.
                recyclerView.setLayoutManager(new LinearLayoutManager(itemView.getContext()));
                recyclerView.setAdapter(new ClueResultAdapter(model.getCheckPoints()));
                TextView textViewPerformanceHeader = itemView.findViewById(R.id.id_text_performance_header);
                textViewPerformanceHeader.setVisibility(View.VISIBLE);
                FrameLayout frameLayout = itemView.findViewById(R.id.id_parent_clues_result);
                frameLayout.setVisibility(View.VISIBLE);
                LinearLayout linearLayout = itemView.findViewById(R.id.id_parent_clues);
                linearLayout.setVisibility(View.VISIBLE);
                // Returning here skips the block below, which hides the header and both checkpoint
                // containers when the model's checkpoint array is null or empty.
                return;
            }
            TextView textViewPerformanceHeader = itemView.findViewById(R.id.id_text_performance_header);
            textViewPerformanceHeader.setVisibility(View.GONE);
            FrameLayout frameLayout = itemView.findViewById(R.id.id_parent_clues_result);
            frameLayout.setVisibility(View.GONE);
            LinearLayout linearLayout = itemView.findViewById(R.id.id_parent_clues);
            linearLayout.setVisibility(View.GONE);
        }
    }
}
