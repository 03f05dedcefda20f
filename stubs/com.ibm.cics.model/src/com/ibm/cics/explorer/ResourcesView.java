// Stand-in for the resource view of IBM's CICS Explorer (another product): it lists the programs and
// transactions named by the system properties cics.programs and cics.transactions (comma separated) and
// registers its selection and context menu with the site, so that object contributions on
// com.ibm.cics.model.IProgram and ILocalTransaction appear on them.
package com.ibm.cics.explorer;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.part.ViewPart;

import com.ibm.cics.model.ILocalTransaction;
import com.ibm.cics.model.IProgram;

public class ResourcesView extends ViewPart {

	public static final String ID = "com.ibm.cics.explorer.ResourcesView";

	private TableViewer viewer;

	public void createPartControl(Composite parent) {
		List<Object> resources = new ArrayList<Object>();
		for (String name : names("cics.programs"))
			resources.add(new Program(name));
		for (String name : names("cics.transactions"))
			resources.add(new LocalTransaction(name));

		viewer = new TableViewer(parent, SWT.MULTI | SWT.FULL_SELECTION);
		viewer.setContentProvider(ArrayContentProvider.getInstance());
		viewer.setLabelProvider(new LabelProvider());
		viewer.setInput(resources);
		getSite().setSelectionProvider(viewer);

		MenuManager menuManager = new MenuManager();
		menuManager.add(new Separator(IWorkbenchActionConstants.MB_ADDITIONS));
		viewer.getControl().setMenu(menuManager.createContextMenu(viewer.getControl()));
		getSite().registerContextMenu(menuManager, viewer);
	}

	public void setFocus() {
		viewer.getControl().setFocus();
	}

	private static List<String> names(String property) {
		List<String> names = new ArrayList<String>();
		for (String name : System.getProperty(property, "").split(","))
			if (!name.isBlank())
				names.add(name.trim());
		return names;
	}

	static class Program implements IProgram {
		private final String name;

		Program(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		public String toString() {
			return "Program " + name;
		}
	}

	static class LocalTransaction implements ILocalTransaction {
		private final String name;

		LocalTransaction(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		public String toString() {
			return "Transaction " + name;
		}
	}
}
