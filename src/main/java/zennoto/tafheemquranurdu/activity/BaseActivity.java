/*
 * Gives every screen one context-menu item, Exit, and sends any context item the user picks to the
 * subclass's exitActivity(), so each screen decides how it closes.
 */
package zennoto.tafheemquranurdu.activity;

import android.app.Activity;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;

import zennoto.tafheemquranurdu.R;

/**
 * The screens' common base: the view a screen registers for a context menu offers Exit, which
 * calls the screen's exitActivity().
 */
public abstract class BaseActivity extends Activity {

	protected abstract void exitActivity();

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.add(R.string.exit_button);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Any selection counts as Exit because it is the only item added here. Returning true
		// marks the selection as handled.
		exitActivity();
		return true;
	}
}
