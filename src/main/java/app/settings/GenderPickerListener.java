/*
 * Applies the choice from the gender dialog: item 0 means female, item 1 means male and any other
 * index means not set, the same order the fragment uses for the preselected item. The id is
 * written only when it differs from the current gender, and the dialog is always dismissed.
 */
package app.settings;

import android.content.DialogInterface;

import model.Gender;
import data.Database;

public final class GenderPickerListener implements DialogInterface.OnClickListener {


    public GenderPickerListener(ProfilePreferenceFragment pProfileFragment, Gender pSelectedGender) {
        profileFragment = pProfileFragment;
        selectedGender = pSelectedGender;
    }

    public final ProfilePreferenceFragment profileFragment;
    public final Gender selectedGender;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Gender setGender = Gender.NOT_SET;
        if (which == 0) {
            setGender = Gender.FEMALE;
        } else if (which == 1) {
            setGender = Gender.MALE;
        }
        // Update changes
        if (setGender != selectedGender) {
            profileFragment.host.notifyDataChanged();
            Database.profileRef().child("gndr").setValue(setGender.id);
        }
        dialog.dismiss();
    }

}
