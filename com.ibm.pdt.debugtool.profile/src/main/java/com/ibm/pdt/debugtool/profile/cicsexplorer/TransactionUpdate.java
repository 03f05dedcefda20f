/*
 * Action delegate that records the name of the first selected local transaction and, when run,
 * passes it to StartDTCN.updateDtcnProfile with no programs and runSilent true. Apart from that
 * flag it matches TransactionDisplay.
 */
package com.ibm.pdt.debugtool.profile.cicsexplorer;

import com.ibm.cics.model.ICICSResource;
import com.ibm.cics.model.ILocalTransaction;

import java.util.ArrayList;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IActionDelegate;

public class TransactionUpdate implements IActionDelegate
{
	/**
	 * Null before any transaction is selected. Afterwards a selection without one leaves an empty
	 * list, not null.
	 */
	private ArrayList<String> transactions = null;
	
	@Override
	public void run(IAction action) 
	{
		//# Launch DTcn to create or update the DT profile
		StartDTCN.updateDtcnProfile(null, transactions, true);
	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) 
	{
		if (transactions != null) {
			transactions.clear();
		}

		if (selection instanceof IStructuredSelection) 
		{
			IStructuredSelection structuredSelection = (IStructuredSelection) selection;
			Object object = structuredSelection.getFirstElement();
			
			if (object instanceof ICICSResource && object instanceof ILocalTransaction) 
			{
				ILocalTransaction cicsTransaction = (ILocalTransaction) object;
							
				// A fresh one-element list is built from the first selected element only, even
				// when several transactions are selected.
				transactions = new ArrayList<String>();
				//# Add single selected transaction
				String tran = cicsTransaction.getName();
				transactions.add(tran);
			}
		}	
	}
}
