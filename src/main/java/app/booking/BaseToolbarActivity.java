/*
 * Base activity that inflates the layout its subclass names, installs the layout's toolbar as the
 * action bar with an empty title and zero content insets, and closes the screen when the back
 * button view is clicked.
 */
package app.booking;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.calnotix.dangjib.cleaner.R;

public abstract class BaseToolbarActivity extends AppCompatActivity {

    protected Toolbar toolbar;

    /**
     * Public with a View parameter, so layouts can bind it through android:onClick. Clicks on
     * views other than back_button are ignored.
     */
    public void onClick(View view) {
        if (view.getId() == R.id.back_button) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called during super.onCreate, before a subclass's own onCreate body runs. getLayoutId
        // must therefore not rely on fields that the subclass sets there.
        setContentView(getLayoutId());
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // A layout without R.id.toolbar passes null to setSupportActionBar.
        if (toolbar != null) {
            toolbar.setTitle("");
            toolbar.setContentInsetsAbsolute(0, 0);
            toolbar.setContentInsetsRelative(0, 0);
        }
        setSupportActionBar(toolbar);
    }

    protected abstract int getLayoutId();
}
