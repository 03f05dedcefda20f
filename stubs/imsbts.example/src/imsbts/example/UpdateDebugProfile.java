// Example caller standing in for IBM's IMS BTS plug-in (another product): it does the caller's part of
// StartDTSP.updateDebugProfile and no more. When the system property imsbts.loadModules is set, it calls
// updateDebugProfile on the UI thread with the load modules, IMS subsystem ids and IMS transaction ids
// (comma separated: imsbts.loadModules, imsbts.imsIds, imsbts.tranIds) and the silent flag (imsbts.silent).
package imsbts.example;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IStartup;

import com.ibm.pdt.debugtool.profile.imsbts.StartDTSP;

public class UpdateDebugProfile implements IStartup {

	public void earlyStartup() {
		if (System.getProperty("imsbts.loadModules") == null)
			return;
		Display.getDefault().asyncExec(() -> StartDTSP.updateDebugProfile(
				names("imsbts.loadModules"),
				names("imsbts.imsIds"),
				names("imsbts.tranIds"),
				Boolean.getBoolean("imsbts.silent")));
	}

	private static List<String> names(String property) {
		List<String> names = new ArrayList<String>();
		for (String name : System.getProperty(property, "").split(","))
			if (!name.isBlank())
				names.add(name.trim());
		return names;
	}
}
