/*
 * Extension properties that give an Activity typed access to the profile form's views. Each getter
 * calls findViewById on every read, so nothing is cached and each access searches the view
 * hierarchy again. A read only finds a view once the activity shows a layout that holds that id.
 */
package kotlinx.android.synthetic.main.activity_information

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.ralnovia.android.R

// Views of layout activity_information, looked up by id on the activity.

val Activity.id_text_country_code: TextView
    get() = findViewById(R.id.id_text_country_code)

val Activity.id_edit_name: EditText
    get() = findViewById(R.id.id_edit_name)

val Activity.id_text_error_name: TextView
    get() = findViewById(R.id.id_text_error_name)

val Activity.id_edit_number: EditText
    get() = findViewById(R.id.id_edit_number)

val Activity.id_text_error_number: TextView
    get() = findViewById(R.id.id_text_error_number)

/**
 * Typed only as View, so callers get click and visibility handling here but would need a cast for
 * anything more specific.
 */
val Activity.id_button_save: View
    get() = findViewById(R.id.id_button_save)

val Activity.id_linear_layout_hint: View
    get() = findViewById(R.id.id_linear_layout_hint)

val Activity.id_text_language: View
    get() = findViewById(R.id.id_text_language)

val Activity.id_text_email: TextView
    get() = findViewById(R.id.id_text_email)

val Activity.id_image_profile: ImageView
    get() = findViewById(R.id.id_image_profile)
