/*
 * Opens the contact screen from the main screen. Checks that Send starts a chooser wrapping an
 * ACTION_SEND intent with the typed text, and that only Cancel finishes the screen.
 */
package zennoto.tafheemquranurdu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;

import zennoto.tafheemquranurdu.activity.ContactUsActivity;

public class ContactTest extends AppTest {

	@Test
	public void sendHandsTheMessageToAnEmailAppAndCancelGoesBack() throws Exception {
		Activity contact = clickOpen(launch(), R.id.contactButton);
		assertTrue(contact instanceof ContactUsActivity);
		((EditText) contact.findViewById(R.id.messageTextField)).setText("Salaam");
		contact.findViewById(R.id.sendButton).performClick();
		// Send starts a chooser, so the e-mail intent is read from the chooser's EXTRA_INTENT.
		Intent send = shadowOf(contact).getNextStartedActivity().getParcelableExtra(
				Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("Salaam", send.getStringExtra(Intent.EXTRA_TEXT));
		// Sending must leave the screen open; only Cancel closes it.
		assertFalse(contact.isFinishing());
		contact.findViewById(R.id.cancelButton).performClick();
		assertTrue(contact.isFinishing());
	}
}
