package com.ibm.pdt.debugtool.profile.views;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

import com.ibm.pdt.debugtool.profile.Dialogs;
import com.ibm.pdt.debugtool.profile.StandIns;
import com.ibm.pdt.debugtool.profile.imsbts.StartDTSP;

/** The DTSP Profiles view, its Refresh and its Delete. */
public class UserExitViewTest {

	@Test
	public void showsRefreshesAndDeletesTheProfileDataSet() throws Exception {
		StandIns.dtsp();
		StartDTSP.updateDebugProfile(List.of("LOADV"), List.of("IMSV"), List.of("TRNV"), true);

		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		UserExitView view = (UserExitView) page.showView("com.ibm.pdt.debugtool.profile.views.UserExitView");
		try {
			Table table = Dialogs.all((Composite) view.viewer.getControl(), Table.class).get(0);
			// the view's composite lays out the table by a grid
			assertTrue(((Composite) view.viewer.getControl()).getLayout() instanceof GridLayout);
			assertEquals(1, table.getItemCount());
			assertEquals(StandIns.DSN, table.getItem(0).getText(0).toUpperCase());
			assertEquals("LOADV", table.getItem(0).getText(1));
			assertEquals("TCP", table.getItem(0).getText(2));

			// changed elsewhere, then Refresh
			StartDTSP.updateDebugProfile(List.of("LOADW"), List.of("IMSV"), List.of("TRNV"), true);
			for (IContributionItem item : view.getViewSite().getActionBars().getToolBarManager().getItems())
				if (item instanceof ActionContributionItem && "Refresh".equals(((ActionContributionItem) item).getAction().getText()))
					((ActionContributionItem) item).getAction().run();
			assertEquals("LOADW", table.getItem(0).getText(1));

			table.setSelection(0);
			Menu menu = table.getMenu();
			menu.notifyListeners(SWT.Show, new Event());
			MenuItem delete = List.of(menu.getItems()).stream().filter(i -> i.getText().equals("Delete")).findFirst().get();
			Dialogs.answer(() -> delete.notifyListeners(SWT.Selection, new Event()), shell -> {
				assertTrue(Dialogs.labels(shell).contains("Are you sure you want to delete"));
				Dialogs.press(shell, "OK");
			});
			assertEquals(0, table.getItemCount());
			assertNull(StandIns.dtspProfile());
		} finally {
			page.hideView(view);
		}
	}
}
