/*
 * Supplies a top-level preference page that holds no settings. It shows one line of text that
 * points the user to the DTCN and DTSP pages beneath it in the tree, and init does nothing.
 */
package com.ibm.pdt.debugtool.profile.preferencepages;

import com.ibm.pdt.debugtool.profile.util.GridUtil;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class ParentDebugToolPrefPage extends PreferencePage implements
		IWorkbenchPreferencePage {

	public static final String COPY_RIGHT = " Licensed Materials - Property of IBM 5655-W45: Debug Tool for z/OS Copyright IBM Corp. 2010 All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp."; //$NLS-1$

	protected Control createContents(Composite parent) {

		// A one-column grid composite holds the single label; the method returns parent, which is
		// the same control passed to setControl.
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout(1, false);
		composite.setLayout(gridLayout);
		composite.setLayoutData(GridUtil.createFill());
		setControl(parent);

		Label parentDTPrefLabel = new Label(composite, SWT.NONE);
		parentDTPrefLabel
				.setText("Expand the tree and select either DTCN or DTSP to set connection preferences.");
		return parent;
	}

	/**
	 * No workbench state is needed, because the page reads and stores nothing.
	 */
	public void init(IWorkbench workbench) {
	}
}
