/*
 * On the edit click, hides the edit button and starts mobile verification, so the button cannot be
 * pressed again meanwhile.
 */
package com.lanlatro.ufaconnect.activities;

import android.view.View;

import com.lanlatro.ufaconnect.R;

class ProfileEditClickListener implements View.OnClickListener {
	
	final ProfileActivity activity;
	
	ProfileEditClickListener(ProfileActivity profileactivity)
    {
        this.activity=profileactivity;
    }

    @Override
    public void onClick(View view) {
    	 activity.findViewById(R.id.edit_btn).setVisibility(View.GONE);
         activity.openMobileVerification();
        
    }

}
