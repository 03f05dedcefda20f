/*
 * Action delegate that remembers the names of the program resources last selected in the
 * workbench. When run, it passes those names to StartDTCN.updateDtcnProfile with no transactions
 * and runSilent set to false. selectionChanged rebuilds the list on every selection change, so run
 * works on the names gathered at the latest change.
 */
package com.ibm.pdt.debugtool.profile.cicsexplorer;

import com.ibm.cics.model.ICICSResource;
import com.ibm.cics.model.IProgram;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IActionDelegate;

public class ProgramDisplay implements IActionDelegate
{
	/**
	 * Null until a program is first selected. After that, a selection holding no program leaves it
	 * empty rather than null, and run passes either state on as it is.
	 */
	private ArrayList<String> programs = null;
	
	public void run(IAction action) 
	{
		//# Launch DTcn to create or update the DTcn profile
		StartDTCN.updateDtcnProfile(programs, null, false);
	}

	public void selectionChanged(IAction action, ISelection selection) 
	{
		if (programs != null) {
			programs.clear();
		}

		if (selection instanceof IStructuredSelection) 
		{
			IStructuredSelection structuredSelection = (IStructuredSelection) selection;
			Object object = structuredSelection.getFirstElement();
			
			// Only the first element is tested to decide that the selection holds programs.
			if (object instanceof ICICSResource && object instanceof IProgram) 
			{
				IProgram cicsProgram = (IProgram) object;
							
				programs = new ArrayList<String>();
				
				//# Get all selected programs
				if (structuredSelection.size() > 1)
				{
					String prog;
					IProgram item;
					
					// With several items the iterator also covers the first element, so each name
					// is added once. The return then skips the single-item add below.
					for (Iterator<IProgram> progIterator = structuredSelection.iterator(); progIterator.hasNext();)
					{
						item = progIterator.next();
											
						prog = item.getName();
						programs.add(prog);
					}
					return; // no more to do for multi-select
				}
				//# Selected one program
				programs.add(cicsProgram.getName());
			}
		}	
	}

}
