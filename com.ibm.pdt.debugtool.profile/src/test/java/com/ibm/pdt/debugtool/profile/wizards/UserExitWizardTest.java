package com.ibm.pdt.debugtool.profile.wizards;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Vector;
import java.util.function.Consumer;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.ibm.pdt.debugtool.profile.Activator;
import com.ibm.pdt.debugtool.profile.Dialogs;
import com.ibm.pdt.debugtool.profile.DtTags;
import com.ibm.pdt.debugtool.profile.StandIns;
import com.ibm.pdt.debugtool.profile.TraceDtsp;
import com.ibm.pdt.debugtool.profile.actions.UserExitManager;
import com.ibm.pdt.debugtool.profile.util.LoadModuleData;
import com.ibm.pdt.debugtool.profile.util.LoadModuleTable;

/** The DTSP profile wizard, opened from the toolbar button. */
public class UserExitWizardTest {

	@BeforeEach
	public void noProfile() throws Exception {
		StandIns.dtsp();
		StandIns.deleteDtspProfile();
	}

	static void toolbar(Consumer<UserExitWizard> answer) {
		Dialogs.answer(() -> new UserExitManager().run(null), shell -> answer.accept(
				(UserExitWizard) ((WizardDialog) shell.getData()).getCurrentPage().getWizard()));
	}

	static Shell shell(UserExitWizard wizard) {
		return wizard.getContainer().getShell();
	}

	static Vector<LoadModuleData> loadModules(String... names) {
		Vector<LoadModuleData> modules = new Vector<LoadModuleData>();
		for (String name : names)
			modules.add(new LoadModuleData(name));
		return modules;
	}

	@Test
	public void createEditDelete() throws Exception {
		toolbar(wizard -> {
			assertEquals(StandIns.USER, wizard.userExitPage0.getProfileIdField());
			Dialogs.press(shell(wizard), "Next >");
			wizard.userExitPage2.setLoadModDetails(loadModules("LOADA", "LOADB"));
			wizard.userExitPage2.setimsSubsystemId("IMS1");
			wizard.userExitPage2.setClientId("10.1.1.1");
			Dialogs.press(shell(wizard), "Finish");
		});
		HashMap<String, String> created = StandIns.dtspProfile();
		assertEquals(StandIns.DSN, created.get("profiledataset").toUpperCase());
		assertEquals("LOADA,LOADB", created.get("loadname"));
		assertEquals("IMS1", created.get("imsid"));
		assertEquals("10.1.1.1", created.get("sessaddr"));
		assertTrue(StandIns.trace(TraceDtsp.FILE_NAME).contains("Create request worked fine."));

		toolbar(wizard -> {
			Dialogs.press(shell(wizard), "Next >");
			UserExitOptionsPage options = wizard.userExitPage2;
			assertEquals(2, options.getLoadModDetails().size());
			assertEquals("IMS1", options.getimsSubsystemIdText());
			// Update Session Address = YES: a TCP session goes to this workstation
			assertEquals(DtTags.getCurrentIP(), options.getClientIdText());
			options.setimsTransactionId("TRNX");
			Dialogs.press(shell(wizard), "Finish");
		});
		HashMap<String, String> edited = StandIns.dtspProfile();
		assertEquals("TRNX", edited.get("imstranid"));
		assertEquals("LOADA,LOADB", edited.get("loadname"));
		assertEquals(DtTags.getCurrentIP(), edited.get("sessaddr"));

		toolbar(wizard -> {
			wizard.userExitPage0.profileActionChoices.select(2);
			wizard.userExitPage0.profileActionChoices.notifyListeners(SWT.Selection, new Event());
			Dialogs.press(shell(wizard), "Finish");
		});
		assertNull(StandIns.dtspProfile());
	}

	@Test
	public void optionsPageChecksHoldFinish() throws Exception {
		toolbar(wizard -> {
			Dialogs.press(shell(wizard), "Next >");
			UserExitOptionsPage options = wizard.userExitPage2;
			options.setClientId("");
			assertEquals("You must provide a value for session address.", options.getMessage());
			assertFalse(Dialogs.button(shell(wizard), "Finish").isEnabled());
			options.setClientId("host1");
			options.setPortNumber("80a");
			assertEquals("Port number must be numeric.", options.getMessage());
			assertFalse(Dialogs.button(shell(wizard), "Finish").isEnabled());
			options.setPortNumber("8001");
			assertTrue(Dialogs.button(shell(wizard), "Finish").isEnabled());

			// at most 8 load modules
			Composite control = (Composite) options.getControl();
			options.setLoadModDetails(loadModules("L1", "L2", "L3", "L4", "L5", "L6", "L7"));
			assertTrue(Dialogs.button(control, "Add...").isEnabled());
			options.setLoadModDetails(loadModules("L1", "L2", "L3", "L4", "L5", "L6", "L7", "L8"));
			assertFalse(Dialogs.button(control, "Add...").isEnabled());
			Dialogs.press(shell(wizard), "Cancel");
		});
		assertNull(StandIns.dtspProfile());
	}

	@Test
	public void wrongPasswordOrNoServerShowTheAuthenticationError() throws Exception {
		Dialogs.showErrorDialogs();
		StandIns.setPassword("IBM Debug Tool DTSP", "wrong");
		Dialogs.answer(() -> new UserExitManager().run(null), shell -> {
			assertEquals("DTSP Authentication", shell.getText());
			assertTrue(Dialogs.labels(shell).contains("The userid or password entered is invalid or has expired."));
			Dialogs.press(shell, "OK");
		});

		StandIns.dtsp();
		Activator.getDefault().getPreferenceStore().setValue("com.ibm.pdt.debugtool.profile.DTSPPORT", StandIns.unusedPort());
		Dialogs.answer(() -> new UserExitManager().run(null), shell -> {
			assertEquals("DTSP Authentication", shell.getText());
			assertTrue(Dialogs.labels(shell).contains("The host name or port number on the DTSP preference page is invalid."));
			Dialogs.press(shell, "OK");
		});
	}

	@Test
	public void typingOrClearingTheProfileIdSetsThePageComplete() throws Exception {
		UserExitWizard wizard = new UserExitWizard("", "create");
		WizardDialog dialog = new WizardDialog(null, wizard);
		dialog.create();
		try {
			UserExitHeaderPage header = wizard.userExitPage0;
			assertFalse(header.isPageComplete());
			header.setProfileIdField(StandIns.USER);
			assertTrue(header.isPageComplete());
			header.setProfileIdField("");
			assertFalse(header.isPageComplete());
		} finally {
			dialog.close();
		}
	}

	@Test
	public void loadModuleTableStartsWithEightModules() throws Exception {
		Shell shell = new Shell();
		try {
			LoadModuleTable table = new LoadModuleTable(shell, loadModules("L1", "L2", "L3", "L4", "L5", "L6", "L7", "L8"));
			assertEquals(8, table.getTableList().size());
			assertFalse(Dialogs.button(table, "Add...").isEnabled());
		} finally {
			shell.dispose();
		}
	}
}
