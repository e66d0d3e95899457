/*
 * Builds the contact screen. Send wraps the text field's content in an ACTION_SEND intent of type
 * message/rfc822 and offers it through a chooser. Cancel just finishes the screen. The
 * context-menu Exit finishes it with the exit result code.
 */
package zennoto.tafheemquranurdu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import zennoto.tafheemquranurdu.R;

/**
 * Hands the typed message to an e-mail app; Cancel goes back.
 */
public class ContactUsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_us);

		// Final so the Send listener reads the field's text when Send is clicked, not when the
		// screen is created.
		final EditText messageTextField = (EditText) findViewById(R.id.messageTextField);
		Button sendButton = (Button) findViewById(R.id.sendButton);
		Button cancelButton = (Button) findViewById(R.id.cancelButton);

		sendButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("message/rfc822");
				intent.putExtra(Intent.EXTRA_TEXT, messageTextField.getText().toString());
				startActivity(Intent.createChooser(intent, getString(R.string.send)));
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void exitActivity() {
		// The result code is set before finish, so a screen that started this one for a result
		// receives it.
		setResult(MainActivity.EXIT_RESULT_CODE);
		finish();
	}
}
