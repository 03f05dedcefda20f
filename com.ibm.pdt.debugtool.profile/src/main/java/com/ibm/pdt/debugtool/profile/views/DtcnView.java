package com.ibm.pdt.debugtool.profile.views;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;

/**
 * The DTCN Profiles view: the profiles of the CICS region.
 */
public class DtcnView extends ViewPart {

	DtcnTableViewer viewer;

	public void createPartControl(Composite parent) {
		viewer = new DtcnTableViewer(parent, getViewSite());
	}

	public void setFocus() {
		viewer.getControl().setFocus();
	}

	public void dispose() {
		viewer.dispose();
		super.dispose();
	}
}
