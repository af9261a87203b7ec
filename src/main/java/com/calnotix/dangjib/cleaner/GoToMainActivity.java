/*
 * Relaunches the app at InitialActivity in a fresh task, because the intent clears the existing
 * task and finishAffinity closes this activity and those below it in the same affinity, so nothing
 * stays on the back stack.
 */
package com.calnotix.dangjib.cleaner;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.calnotix.dangjib.cleaner.common.InitialActivity;

public class GoToMainActivity extends AppCompatActivity {

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      Intent initialIntent = new Intent(this, InitialActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

      startActivity(initialIntent);
      ActivityCompat.finishAffinity(this);
   }
}
