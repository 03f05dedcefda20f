package com.ibm.pdt.debugtool.profile.views;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.ibm.pdt.debugtool.profile.Dialogs;
import com.ibm.pdt.debugtool.profile.StandIns;

/** The DTCN Profiles view, its toolbar and its context menu. */
public class DtcnViewTest {

	static final String ID = "com.ibm.pdt.debugtool.profile.views.DtcnView";
	IWorkbenchPage page;
	DtcnView view;
	Table table;

	@BeforeEach
	public void openView() throws Exception {
		StandIns.dtcn();
		for (int i = 1; i <= 12; i++)
			StandIns.putDtcnProfile(String.format("VIEW%02d", i),
					String.format("<transactionid>T%03d</transactionid><activation>A</activation>", 100 - i));
		page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		view = (DtcnView) page.showView(ID);
		table = Dialogs.all((Composite) view.viewer.getControl(), Table.class).get(0);
	}

	@AfterEach
	public void closeView() throws Exception {
		page.hideView(view);
		for (int i = 1; i <= 13; i++)
			StandIns.deleteDtcnProfile(String.format("VIEW%02d", i));
	}

	List<String> column(int index) {
		List<String> texts = new ArrayList<String>();
		for (TableItem item : table.getItems())
			if (item.getText(0).startsWith("VIEW"))
				texts.add(item.getText(index));
		return texts;
	}

	void select(String owner) {
		for (int i = 0; i < table.getItemCount(); i++)
			if (table.getItem(i).getText(0).equals(owner))
				table.setSelection(i);
	}

	void runToolbar(String text) {
		for (IContributionItem item : view.getViewSite().getActionBars().getToolBarManager().getItems())
			if (item instanceof ActionContributionItem && text.equals(((ActionContributionItem) item).getAction().getText()))
				((ActionContributionItem) item).getAction().run();
	}

	/** Shows the context menu and chooses the item labelled text. */
	void runMenu(String text) {
		Menu menu = table.getMenu();
		menu.notifyListeners(SWT.Show, new Event());
		for (MenuItem item : menu.getItems())
			if (item.getText().equals(text)) {
				item.notifyListeners(SWT.Selection, new Event());
				return;
			}
		throw new AssertionError("no menu item " + text);
	}

	@Test
	public void listsEveryProfileSortsRefreshesAndOpensTheWizard() throws Exception {
		// the view's composite lays out the table by a grid
		assertTrue(table.getParent().getLayout() instanceof GridLayout);
		// more than the 10 profiles of one page of the server's list
		assertEquals(12, column(0).size());
		assertEquals("VIEW01", column(0).get(0));

		table.getColumn(2).notifyListeners(SWT.Selection, new Event());
		assertEquals("T088", column(2).get(0));
		assertEquals("VIEW12", column(0).get(0));

		StandIns.putDtcnProfile("VIEW13", "<transactionid>T000</transactionid>");
		runToolbar("Refresh");
		assertEquals("VIEW13", column(0).get(0));

		select("VIEW05");
		Event doubleClick = new Event();
		doubleClick.item = table.getSelection()[0];
		Dialogs.answer(() -> table.notifyListeners(SWT.DefaultSelection, doubleClick), shell -> {
			WizardDialog dialog = (WizardDialog) shell.getData();
			Composite header = (Composite) dialog.getCurrentPage().getControl();
			assertEquals("VIEW05", Dialogs.all(header, Text.class).get(0).getText());
			assertEquals("Edit", Dialogs.all(header, Combo.class).get(0).getText());
			Dialogs.press(shell, "Cancel");
		});
	}

	@Test
	public void activateAndInactivate() throws Exception {
		select("VIEW03");
		runMenu("Inactivate");
		assertTrue(StandIns.dtcnProfile("VIEW03").contains("<activation>I</activation>"));
		assertEquals("Inactive", column(1).get(2));
		// the rest of the profile stays as it was
		assertTrue(StandIns.dtcnProfile("VIEW03").contains("<transactionid>T097</transactionid>"));

		select("VIEW03");
		runMenu("Activate");
		assertTrue(StandIns.dtcnProfile("VIEW03").contains("<activation>A</activation>"));
	}

	@Test
	public void deleteAfterConfirmation() throws Exception {
		select("VIEW04");
		Dialogs.answer(() -> runMenu("Delete"), shell -> Dialogs.press(shell, "Cancel"));
		assertTrue(StandIns.dtcnProfile("VIEW04") != null);

		select("VIEW04");
		Dialogs.answer(() -> runMenu("Delete"), shell -> {
			assertTrue(Dialogs.labels(shell).contains("Are you sure you want to delete VIEW04 profile?"));
			Dialogs.press(shell, "OK");
		});
		assertEquals(null, StandIns.dtcnProfile("VIEW04"));
		assertFalse(column(0).contains("VIEW04"));
	}
}
