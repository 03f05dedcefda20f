package com.ibm.pdt.debugtool.profile.preferencepages;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.eclipse.jface.preference.IPreferenceNode;
import org.eclipse.jface.preference.PreferenceDialog;
import org.junit.jupiter.api.Test;

import com.ibm.pdt.debugtool.profile.Dialogs;

/** Window > Preferences > Debug Tool, with DTCN and DTSP under it. */
public class ParentDebugToolPrefPageTest {

	@Test
	public void debugToolPageHoldsDtcnAndDtsp() {
		PreferenceDialog dialog = DTCNPreferencePageTest.open("com.ibm.pdt.debugtool.profile.parentpreferencepage");
		// The dialog is closed even when an assertion fails, so later tests do not find it open.
		try {
			assertTrue(dialog.getSelectedPage() instanceof ParentDebugToolPrefPage);
			assertTrue(Dialogs.labels(dialog.getShell()).contains("select either DTCN or DTSP"));
			IPreferenceNode node = dialog.getPreferenceManager().find("com.ibm.pdt.debugtool.profile.parentpreferencepage");
			// The ids are sorted, so registration order does not matter; exactly these two pages
			// sit under the parent.
			assertEquals(Arrays.asList("com.ibm.pdt.debugtool.profile.cicspreferencepage", "com.ibm.pdt.debugtool.profile.otherpreferencepage"),
					Arrays.stream(node.getSubNodes()).map(IPreferenceNode::getId).sorted().toList());
		} finally {
			dialog.close();
		}
	}
}
