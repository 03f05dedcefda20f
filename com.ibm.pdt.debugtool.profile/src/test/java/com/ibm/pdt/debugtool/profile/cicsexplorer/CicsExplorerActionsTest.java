/*
 * Runs the CICS Explorer program and transaction action delegates on selections of model objects
 * built from lambdas. Where a DTCN wizard opens, the test answers it, then reads USER's DTCN
 * profile back from the local server to check what was written. Before each test, StandIns.dtcn()
 * points the preferences at that server and USER's profile is deleted. So the first action in a
 * test creates the profile and the second works on an existing one.
 */
package com.ibm.pdt.debugtool.profile.cicsexplorer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IActionDelegate;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.ibm.cics.model.ILocalTransaction;
import com.ibm.cics.model.IProgram;
import com.ibm.pdt.debugtool.profile.Dialogs;
import com.ibm.pdt.debugtool.profile.StandIns;
import com.ibm.pdt.debugtool.profile.util.LoadModuleProgramData;
import com.ibm.pdt.debugtool.profile.wizards.DtcnMainPage;

/** The CICS Explorer's program and transaction actions, started as its context menu does. */
public class CicsExplorerActionsTest {

	@BeforeEach
	public void noProfile() throws Exception {
		StandIns.dtcn();
		StandIns.deleteDtcnProfile(StandIns.USER);
	}

	/**
	 * The selection is delivered before run, in the order the workbench uses; both calls pass a
	 * null IAction.
	 */
	static void run(IActionDelegate action, Object... selected) {
		action.selectionChanged(null, new StructuredSelection(selected));
		action.run(null);
	}

	/**
	 * IProgram and ILocalTransaction are built as lambdas here, so their one method returns name
	 * and nothing else of the model is available to the actions.
	 */
	static IProgram program(String name) {
		return () -> name;
	}

	static ILocalTransaction transaction(String name) {
		return () -> name;
	}

	/** Answers the DTCN wizard: Next to the main page, checks it, Finish. */
	static void finishWizard(Runnable opener, java.util.function.Consumer<DtcnMainPage> check) {
		// The wizard opens on a page before the main page, so Next > is pressed once before the
		// current page is cast to DtcnMainPage; shell.getData() holds the WizardDialog that owns
		// the shell.
		Dialogs.answer(opener, shell -> {
			Dialogs.press(shell, "Next >");
			check.accept((DtcnMainPage) ((WizardDialog) shell.getData()).getCurrentPage());
			Dialogs.press(shell, "Finish");
		});
	}

	static List<String> rows(DtcnMainPage page) {
		List<String> rows = new ArrayList<String>();
		for (LoadModuleProgramData data : page.getLmPgmDetails())
			rows.add(data.getLoadModuleName() + "/" + data.getProgramName());
		return rows;
	}

	@Test
	public void programDisplayOpensTheWizardWithThePrograms() throws Exception {
		// Two selected programs become two rows with program name *, and the saved XML gives each
		// its own program element with a newline after every tag.
		finishWizard(() -> run(new ProgramDisplay(), program("PROG1"), program("PROG2")),
				page -> assertEquals(List.of("PROG1/*", "PROG2/*"), rows(page)));
		String profile = StandIns.dtcnProfile(StandIns.USER);
		assertTrue(profile.contains("<program>\n<loadname>PROG1</loadname>\n<pgmname>*</pgmname>\n</program>"), profile);
		assertTrue(profile.contains("<loadname>PROG2</loadname>"), profile);

		// one program, on the existing profile
		finishWizard(() -> run(new ProgramDisplay(), program("PROG3")),
				page -> assertEquals(List.of("PROG3/*"), rows(page)));
		// The second run works on the existing profile; only PROG3 is checked here, not whether
		// PROG1 and PROG2 remain.
		assertTrue(StandIns.dtcnProfile(StandIns.USER).contains("<loadname>PROG3</loadname>"));
	}

	@Test
	public void programUpdateCreatesThenUpdatesTheProfileSilently() throws Exception {
		// ProgramUpdate opens no dialog: it writes the profile directly and sets activation A when
		// it creates it.
		run(new ProgramUpdate(), program("PROG1"), program("PROG2"));
		String created = StandIns.dtcnProfile(StandIns.USER);
		assertTrue(created.contains("<loadname>PROG1</loadname>"), created);
		assertTrue(created.contains("<loadname>PROG2</loadname>"), created);
		assertTrue(created.contains("<activation>A</activation>"), created);

		// Updating the existing profile also writes the TCP session type.
		run(new ProgramUpdate(), program("PROG3"));
		String updated = StandIns.dtcnProfile(StandIns.USER);
		assertTrue(updated.contains("<loadname>PROG3</loadname>"), updated);
		assertTrue(updated.contains("<sesstype>TCP</sesstype>"), updated);
	}

	@Test
	public void transactionDisplayOpensTheWizardWithTheTransaction() throws Exception {
		finishWizard(() -> run(new TransactionDisplay(), transaction("TRN1")),
				page -> assertEquals("TRN1", page.getTransactionIdText()));
		assertTrue(StandIns.dtcnProfile(StandIns.USER).contains("<transactionid>TRN1</transactionid>"));
	}

	@Test
	public void transactionUpdateCreatesThenUpdatesTheProfileSilently() throws Exception {
		run(new TransactionUpdate(), transaction("TRN1"));
		assertTrue(StandIns.dtcnProfile(StandIns.USER).contains("<transactionid>TRN1</transactionid>"));

		// The second update replaces the transaction id on the existing profile and keeps
		// activation A.
		run(new TransactionUpdate(), transaction("TRN2"));
		String updated = StandIns.dtcnProfile(StandIns.USER);
		assertTrue(updated.contains("<transactionid>TRN2</transactionid>"), updated);
		assertTrue(updated.contains("<activation>A</activation>"), updated);
	}
}
