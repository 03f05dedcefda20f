package com.ibm.pdt.debugtool.profile.wizards;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.function.Consumer;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.ibm.pdt.debugtool.profile.Activator;
import com.ibm.pdt.debugtool.profile.Dialogs;
import com.ibm.pdt.debugtool.profile.StandIns;
import com.ibm.pdt.debugtool.profile.TraceDtcn;
import com.ibm.pdt.debugtool.profile.actions.DtcnManager;

/** The DTCN profile wizard, opened from the toolbar button. */
public class DtcnWizardTest {

	@BeforeEach
	public void noProfile() throws Exception {
		StandIns.dtcn();
		StandIns.deleteDtcnProfile(StandIns.USER);
	}

	/** Presses the toolbar button and hands the wizard to answer. */
	static void toolbar(Consumer<DtcnWizard> answer) {
		Dialogs.answer(() -> new DtcnManager().run(null), shell -> answer.accept(
				(DtcnWizard) ((WizardDialog) shell.getData()).getCurrentPage().getWizard()));
	}

	static Shell shell(DtcnWizard wizard) {
		return wizard.getContainer().getShell();
	}

	@Test
	public void createEditDelete() throws Exception {
		toolbar(wizard -> {
			assertEquals(StandIns.USER, wizard.dtcnPage0.getProfileIdField());
			Dialogs.press(shell(wizard), "Next >");
			// the server has no profile: the wizard switches to Create
			assertEquals("Create", wizard.dtcnPage0.getProfileActionChoices());
			wizard.dtcnPage1.setTransactionId("trn1");
			Dialogs.press(shell(wizard), "Next >");
			assertEquals("8001", wizard.dtcnPage2.getPortNumberText());
			Dialogs.press(shell(wizard), "Finish");
		});
		String created = StandIns.dtcnProfile(StandIns.USER);
		assertTrue(created.contains("<transactionid>TRN1</transactionid>"), created);
		assertTrue(created.contains("<activation>A</activation>"), created);

		toolbar(wizard -> {
			Dialogs.press(shell(wizard), "Next >");
			assertEquals("Edit", wizard.dtcnPage0.getProfileActionChoices());
			assertEquals("TRN1", wizard.dtcnPage1.getTransactionIdText());
			wizard.dtcnPage1.setTerminalId("TM01");
			wizard.dtcnPage1.setProfileStatusChoices(0);
			Dialogs.press(shell(wizard), "Finish");
		});
		String edited = StandIns.dtcnProfile(StandIns.USER);
		assertTrue(edited.contains("<terminalid>TM01</terminalid>"), edited);
		assertTrue(edited.contains("<transactionid>TRN1</transactionid>"), edited);
		assertTrue(edited.contains("<activation>I</activation>"), edited);

		toolbar(wizard -> {
			wizard.dtcnPage0.profileActionChoices.select(2);
			wizard.dtcnPage0.profileActionChoices.notifyListeners(SWT.Selection, new Event());
			Dialogs.press(shell(wizard), "Finish");
		});
		assertNull(StandIns.dtcnProfile(StandIns.USER));

		// the DTCN trace file holds the requests and the server's answers
		String trace = StandIns.trace(TraceDtcn.FILE_NAME);
		assertTrue(trace.contains("Request method: PUT"), trace);
		assertTrue(trace.contains("Server response msg  = Profile_Created_OK"), trace);
		assertTrue(trace.contains("<transactionid>TRN1</transactionid>"), trace);
	}

	@Test
	public void headerAsksTheServerOnceTheTypingPauses() throws Exception {
		StandIns.putDtcnProfile(StandIns.OTHER_USER, "<transactionid>TRN9</transactionid>");
		toolbar(wizard -> {
			assertEquals("Create", wizard.dtcnPage0.getProfileActionChoices());
			wizard.dtcnPage0.profileIdField.setText("OTHE");
			wizard.dtcnPage0.profileIdField.setText("OTHER");
			assertEquals("Create", wizard.dtcnPage0.getProfileActionChoices());
			long end = System.currentTimeMillis() + 5000;
			while (!wizard.dtcnPage0.getProfileActionChoices().equals("Edit") && System.currentTimeMillis() < end)
				if (!shell(wizard).getDisplay().readAndDispatch())
					shell(wizard).getDisplay().sleep();
			assertEquals("Edit", wizard.dtcnPage0.getProfileActionChoices());
			Dialogs.press(shell(wizard), "Cancel");
		});
		StandIns.deleteDtcnProfile(StandIns.OTHER_USER);
	}

	@Test
	public void pageChecksHoldFinish() throws Exception {
		toolbar(wizard -> {
			Dialogs.press(shell(wizard), "Next >");
			DtcnMainPage main = wizard.dtcnPage1;
			main.setUserId("");
			assertTrue(main.getMessage().startsWith("You must provide a value for at least one of the following resources"));
			assertFalse(Dialogs.button(shell(wizard), "Finish").isEnabled());
			main.setTerminalId("TM01");
			assertNull(main.getMessage());
			main.setTerminalId("");
			main.setTransactionId("TRN2");
			assertNull(main.getMessage());

			main.setCommareaData("ABC");
			main.setContainerName("CONT");
			assertEquals("You can specify data in the Commarea or Container, but not both.", main.getMessage());
			main.setTransactionId("TRN3");
			assertEquals("You can specify data in the Commarea or Container, but not both.", main.getMessage());
			assertFalse(Dialogs.button(shell(wizard), "Finish").isEnabled());
			main.setContainerName("");
			main.setCommareaOffset("x1");
			assertEquals("Commarea Offset must be numeric.", main.getMessage());
			main.setCommareaOffset("1");
			main.setContainerOffset("x1");
			assertEquals("Container Offset must be numeric.", main.getMessage());
			main.setContainerOffset("0");
			assertNull(main.getMessage());

			Dialogs.press(shell(wizard), "Next >");
			wizard.dtcnPage2.setPortNumber("80a");
			assertEquals("Port number must be numeric.", wizard.dtcnPage2.getMessage());
			assertFalse(Dialogs.button(shell(wizard), "Finish").isEnabled());
			Dialogs.press(shell(wizard), "Cancel");
		});
		assertNull(StandIns.dtcnProfile(StandIns.USER));
	}

	@Test
	public void showErrorMessagesOnlyNoKeepsTheWizardOpen() throws Exception {
		Activator.getDefault().getPreferenceStore().setValue("com.ibm.pdt.debugtool.profile.SHOWRESPONSE", "NO");
		toolbar(wizard -> {
			Dialogs.press(shell(wizard), "Next >");
			wizard.dtcnPage1.setTransactionId("TRN3");
			Dialogs.press(shell(wizard), "Next >");
			Dialogs.press(shell(wizard), "Finish");
			assertFalse(shell(wizard).isDisposed());
			assertEquals("Profile_Created_OK", wizard.dtcnPage2.getMessage());
			Dialogs.press(shell(wizard), "Cancel");
		});
		assertTrue(StandIns.dtcnProfile(StandIns.USER).contains("<transactionid>TRN3</transactionid>"));
	}

	@Test
	public void wrongPasswordShowsTheAuthenticationError() throws Exception {
		StandIns.setPassword("IBM Debug Tool DTCN", "wrong");
		Dialogs.showErrorDialogs();
		Dialogs.answer(() -> new DtcnManager().run(null), shell -> {
			assertEquals("DTCN Authentication", shell.getText());
			assertTrue(Dialogs.labels(shell).contains("The userid or password entered is invalid or has expired."));
			Dialogs.press(shell, "OK");
		});
	}
}
