package com.ibm.pdt.debugtool.profile.views;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;

/**
 * The DTSP Profiles view: the user's DTSP profile data set.
 */
public class UserExitView extends ViewPart {

	UserExitTableViewer viewer;

	public void createPartControl(Composite parent) {
		viewer = new UserExitTableViewer(parent, getViewSite());
	}

	public void setFocus() {
		viewer.getControl().setFocus();
	}

	public void dispose() {
		viewer.dispose();
		super.dispose();
	}
}
