/*
 * Supplies cell text for a table of UserExitTask rows, one property per zero-based column from 0
 * to 10, and no images.
 */
package com.ibm.pdt.debugtool.profile.views;

import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class UserExitLabelProvider extends LabelProvider implements ITableLabelProvider {
	
	public static final String COPY_RIGHT =
		" Licensed Materials - Property of IBM" +
		" 5655-W45: Debug Tool for z/OS" +
		" Copyright IBM Corp. 2010" +
		" All Rights Reserved." +
		" US Government Users Restricted Rights - Use, duplication" +
		" or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";
	
   private static final String EMPTYSTRING = new String();
   
   private static ImageRegistry imageRegistry = new ImageRegistry();
   /**
    * Returns no image for either selection state.
    */
   private Image getImage(boolean isSelected) {
		return null; 
   }

   public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

   /**
    * Casts each element to UserExitTask, so other row types raise ClassCastException. A negative
    * index or one past 10 returns the empty string.
    */
   public String getColumnText(Object element, int columnIndex) {
		String result = UserExitLabelProvider.EMPTYSTRING;
		UserExitTask task = (UserExitTask) element;

		// Column indexes are zero-based
		switch (columnIndex) {
			// Columns run profile, load module, then session type, address and port, trigger,
			// level, and the command, preference, EQAOPTS and other-options files. Unlike the DTCN
			// table, there is no status or transaction column.
			case 0:
				result = task.getProfile();
				break;
			case 1:
				result = task.getLoadModule();
				break;
			case 2:
				result = task.getSessType();
				break;
			case 3:
				result = task.getSessAddr();
				break;
			case 4:
				result = task.getSessPort();
				break;
			case 5:
				result = task.getTrigger();
				break;
			case 6:
				result = task.getLevel();
				break;
			case 7:
				result = task.getCmdFile();
				break;
			case 8:
				result = task.getPrefFile();
				break;
			case 9:
				result = task.getEqaOptsFile();
				break;
			case 10:
				result = task.getOtherLEopts();
				break;
		}
		return result;
	}
}
