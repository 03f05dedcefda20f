/*
 * Shows a list of load module names in a bordered table, with a column of Add, Edit and Remove
 * buttons beside it. The constructor keeps the caller's vector and builds the viewer, which turns
 * each LoadModuleData into a row element and sets those elements as its input. After that it
 * creates the buttons. Every button and table selection event passes through widgetSelected. The
 * table selection, Edit, Remove and a confirmed Add all end in enableButtons, which limits the
 * list to eight rows and allows Edit only for a single selection. Names are typed into a modal
 * dialog that trims and upper-cases them. getTableList reads the rows back in display order as new
 * LoadModuleData objects.
 */
package com.ibm.pdt.debugtool.profile.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * The class registers itself as the selection listener of its own three buttons and of the table,
 * so widgetSelected tells them apart by event source.
 */
public class LoadModuleTable extends Composite implements SelectionListener
{
	public static final String COPY_RIGHT =
		" Licensed Materials - Property of Acme " + //$NON-NLS-1$
		"5655-W45: Debug Tool for z/OS " + //$NON-NLS-1$
		"Copyright Acme Corp. 2010 All Rights Reserved. " + //$NON-NLS-1$
		"US Government Users Restricted Rights - Use, duplication or disclosure restricted " + //$NON-NLS-1$
		"by GSA ADP Schedule Contract with Acme Corp."; //$NON-NLS-1$
	
	private Button addBtn;
	private Button editBtn;
	private Button removeBtn;
	/**
	 * The viewer is created before the buttons, because the initial Add state, the listeners and
	 * enableButtons all read its table.
	 */
	public TableViewer tableViewer;
	/**
	 * This holds the array that loadDataIntoTable last gave to setInput. Rows added or removed
	 * later change only the viewer's items, which is why getTableList reads from the viewer.
	 */
	private LoadModuleTableElement[] tableElements;
	/**
	 * This is the initial text of the Add dialog and the label for any cell that is not column 0.
	 */
	private static final String EMPTYSTRING = new String();
	
	/**
	 * The constructor replaces this default with the caller's vector before the viewer is built
	 * and loads it.
	 */
	private Vector<LoadModuleData> loadModuleVector = new Vector<LoadModuleData>();
	
	/**
	 * This is the single column property key. It sizes the cell editor array, and the cell
	 * modifier matches against it, so index 0 is the Load Module column.
	 */
	private final String[] COLUMNS = new String[] {"STRING"}; //$NON-NLS-1$
	
	public void widgetDefaultSelected(SelectionEvent e)
	{
	}
	
	/**
	 * Dispatches by identity of the event source. A table selection only refreshes the buttons,
	 * while each button runs its own action.
	 */
	public void widgetSelected(SelectionEvent e)
	{
		Object source = e.getSource();
		
		if(source == tableViewer.getTable())
		{
			enableButtons();
		}
		else if (source == addBtn)
		{
			performAdd();
		}
		else if (source == editBtn)
		{
			performEdit();
		}
		else if (source == removeBtn)
		{
			performRemove();
		}
	}

	
	/**
	 * Stores the vector before building widgets, because createLoadModuleTableViewer loads it into
	 * the table as its last step.
	 */
	public LoadModuleTable(Composite parent, Vector<LoadModuleData> loadModuleProgramVector)
	{
		super(parent, SWT.NONE);
		loadModuleVector = loadModuleProgramVector;
		
		createLoadModuleTable(parent);
	}

	/**
	 * Uses two grid columns, so the table sits to the left of a button column that fills
	 * vertically.
	 */
	private void createLoadModuleTable(Composite parent)
	{
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		setLayout(layout);
		
		setLayoutData(GridUtil.createFill());
		
		// The viewer must exist before the buttons, since Add's starting state reads its item
		// count.
		createLoadModuleTableViewer(this);
		
		Composite btnGroup = new Composite(this, SWT.NONE);
		layout = new GridLayout();
		layout.numColumns = 1;
		layout.marginHeight = 15;
		btnGroup.setLayout(layout);
		btnGroup.setLayoutData(GridUtil.createVerticalFill());
		
		addBtn = new Button(btnGroup, SWT.PUSH);
		addBtn.setText("Add..."); //$NON-NLS-1$
		addBtn.setLayoutData(GridUtil.createHorizontalFill());
		// Add is enabled only while there are fewer than eight rows. For example, seven loaded
		// modules leave it enabled, but eight disable it.
		addBtn.setEnabled(tableViewer.getTable().getItemCount() < 8);

		editBtn = new Button(btnGroup, SWT.PUSH);
		editBtn.setText("Edit..."); //$NON-NLS-1$
		editBtn.setLayoutData(GridUtil.createHorizontalFill());
		// Edit and Remove start disabled because no row is selected yet.
		editBtn.setEnabled(false);

		removeBtn = new Button(btnGroup, SWT.PUSH);
		removeBtn.setText("Remove"); //$NON-NLS-1$
		removeBtn.setLayoutData(GridUtil.createHorizontalFill());
		removeBtn.setEnabled(false);
		
		editBtn.addSelectionListener(this);
		addBtn.addSelectionListener(this);
		removeBtn.addSelectionListener(this);
		tableViewer.getTable().addSelectionListener(this);

	
		// Sets the input again to the array that loadDataIntoTable stored while the viewer was
		// being built.
		tableViewer.setInput(tableElements);
	}

	private void createLoadModuleTableViewer(Composite parent)
	{
		
		// MULTI lets several rows be selected for Remove, and FULL_SELECTION highlights whole
		// rows.
		tableViewer = new TableViewer(parent, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);
		Table table = tableViewer.getTable();
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		GridData data = GridUtil.createFill();
		data.heightHint = 50;
		data.widthHint = 100;
		table.setLayoutData(data);
		TableLayout tableLayout = new TableLayout();
		
		CellEditor[] cellEditors = new CellEditor[COLUMNS.length];
		
		TableColumn loadModuleColumn = new TableColumn(table, SWT.LEFT);
		loadModuleColumn.setText("Load Module"); //$NON-NLS-1$
		tableLayout.addColumnData(new ColumnWeightData(50));
		// The text editor is attached to column 0. canModify returns false for every element, so
		// names change only through the Edit dialog.
		cellEditors[0] = new TextCellEditor(table);
		
		table.setLayout(tableLayout);
		tableViewer.setColumnProperties(COLUMNS);
		
		tableViewer.setContentProvider(new PreferenceContentProvider());
		tableViewer.setLabelProvider(new PreferenceLabelProvider());
		tableViewer.setCellModifier(new PreferenceCellModifier(tableViewer));
		tableViewer.setCellEditors(cellEditors);
		
		// load the supplied load modules into the table
		loadDataIntoTable(loadModuleVector);
	}

	/**
	 * Removes every selected row from the viewer, then reselects whatever row now sits at the
	 * smallest removed index, if one exists. For example, removing rows 2 and 4 of six leaves four
	 * rows and selects the row now at index 2, which was row 3.
	 */
	private void performRemove()
	{
		int idx = tableViewer.getTable().getSelectionIndex();

		if(idx != -1)
		{
			int[] idxs = tableViewer.getTable().getSelectionIndices();

			if (idxs.length > 1)
			{

				Vector<LoadModuleTableElement> vector = new Vector<LoadModuleTableElement>();

				/*
				 * Track the smallest selected index so that a row near the
				 * removed ones can be selected afterwards.
				 */

				for (int selIdx : idxs)
				{
					LoadModuleTableElement sel = (LoadModuleTableElement) tableViewer.getElementAt(selIdx);
					vector.add(sel);

					idx = Math.min(selIdx, idx);
				}

				LoadModuleTableElement[] selections = new LoadModuleTableElement[vector.size()];
				// All selected rows are removed in one call on the viewer; the stored
				// tableElements array is left as it was.
				tableViewer.remove(vector.toArray(selections));
			}
			else
			{
				LoadModuleTableElement sel = (LoadModuleTableElement) tableViewer.getElementAt(idx);
				tableViewer.remove(sel);
			}
		}

		// getElementAt returns null once idx is past the new end, for example after removing the
		// last row, so then nothing is selected.
		if (tableViewer.getElementAt(idx) != null)
		{
			tableViewer.getTable().select(idx);
		}

		enableButtons();
	}


	/**
	 * Opens the edit dialog for the row at the selection index. The row is then read again after
	 * the dialog closes.
	 */
	private void performEdit()
	{
		LoadModuleTableElement sel;
		int idx = tableViewer.getTable().getSelectionIndex();

		if(idx != -1) {
			sel = (LoadModuleTableElement)tableViewer.getElementAt(idx);
			showEditDialog("Edit Load Module", sel.getValue()); //$NON-NLS-1$
		}

		enableButtons();		
	}

	/**
	 * Asks for a new name and appends it to the viewer, then selects and reveals it. Cancelling
	 * leaves the table and buttons as they were, and a blank entry is stored by the dialog as "*".
	 */
	private void performAdd()
	{
		LoadModuleTableElement entry;

		CustomDialog dialog = new CustomDialog(getShell(), "Add Load Module", EMPTYSTRING); //$NON-NLS-1$
		
		dialog.open();
		
		if(dialog.getReturnCode() == CustomDialog.OK) {
		
			entry = new LoadModuleTableElement(dialog.getLoadModule());
			
			tableViewer.add(entry);
			// Passing true scrolls the new row into view. Selecting it lets the following
			// enableButtons turn on Edit and Remove.
			tableViewer.setSelection(new StructuredSelection(entry), true);
			
			enableButtons();
		}		
	}
	
	
	/**
	 * Builds new LoadModuleData objects from the viewer's rows in their current order, so adds,
	 * edits and removes are included. An empty table gives an empty list.
	 */
	public Collection<LoadModuleData> getTableList()
	{
		ArrayList<LoadModuleData> list = new ArrayList<LoadModuleData>();
		LoadModuleData loadModuleData;
		LoadModuleTableElement tableElement;
		
		int totalCount = tableViewer.getTable().getItems().length;

		for(int i = 0; i < totalCount; i++)
		{
			tableElement = (LoadModuleTableElement) tableViewer.getElementAt(i);
			loadModuleData = new LoadModuleData(tableElement.getValue());
			list.add(loadModuleData);
		}
		
		return list;
	}
	

	/**
	 * Replaces the table contents with one row per name, in iteration order, and duplicates are
	 * kept. During construction addBtn is still null, so the buttons are set later by
	 * createLoadModuleTable. On a later call they are refreshed only when the row count reaches
	 * eight.
	 */
	public void loadDataIntoTable(Vector<LoadModuleData> list)
	{
		Iterator<LoadModuleData> iter = list.iterator();
		LoadModuleData data;
		
		Vector<LoadModuleTableElement> vector =new Vector<LoadModuleTableElement>();
		
		while(iter.hasNext())
		{
			data = iter.next();
			vector.add(new LoadModuleTableElement(data.getLoadModuleName()));
		}
		
		LoadModuleTableElement[] elements = new LoadModuleTableElement[vector.size()];
		tableElements = vector.toArray(elements);
			
		tableViewer.setInput(elements);
		if(addBtn != null && tableViewer.getTable().getItemCount() >= 8)
			enableButtons();

	}
	

	/**
	 * Recomputes all three button states from the item count and the selection. Remove needs any
	 * selection, Edit needs at most one selected row, and Add needs fewer than eight rows. For
	 * example, two of five rows selected enables Add and Remove but not Edit.
	 */
	private void enableButtons() 
	{
		int idx = tableViewer.getTable().getSelectionIndex();
		boolean enable = tableViewer.getTable().getItemCount() > 0 && idx != -1;
		boolean addStatus = tableViewer.getTable().getItemCount() < 8; // at most 8 load modules
		
		boolean editStatus = (tableViewer.getTable().getSelectionCount() <= 1);
		editStatus = editStatus && enable;

		addBtn.setEnabled(addStatus);
		editBtn.setEnabled(editStatus);
		removeBtn.setEnabled(enable);
	}

	/**
	 * Opens the dialog prefilled with the current name. On OK it writes the result into the
	 * element at the selection index, which is read after the dialog closes.
	 */
	private void showEditDialog(String title, String loadModule)
	{
		CustomDialog dialog = new CustomDialog(getShell(), title,  loadModule);

		dialog.open();

		if(dialog.getReturnCode() == CustomDialog.OK) {


			int idx = tableViewer.getTable().getSelectionIndex();

			if(idx != -1) 
			{
				LoadModuleTableElement tableElem = (LoadModuleTableElement)tableViewer.getElementAt(idx);
				tableElem.setValue(dialog.getLoadModule());

				// Passing null properties relabels only this element instead of refreshing the
				// whole table.
				tableViewer.update(tableElem, null);
			}		
		}
	}

	

	/**
	 * A mutable row model holding one name. Edits change it in place, so the viewer keeps the same
	 * element object.
	 */
	private class LoadModuleTableElement
	{
		private String value;

		public LoadModuleTableElement(String value)
		{
			setValue(value);
		}

		public String getValue() 
		{
			return value;
		}

		public void setValue(String value) 
		{
			this.value = value;
		}
	}

	/**
	 * Accepts only a LoadModuleTableElement array as input. Any other input, including null, shows
	 * no rows.
	 */
	private class PreferenceContentProvider implements IStructuredContentProvider 
	{
		
		public Object[] getElements(Object element) {
			if(element instanceof LoadModuleTableElement[]) {
				return (LoadModuleTableElement[])element;
			}
			return new Object[0];
		}
		public void dispose() 
		{
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
		{
		}
	}	

	/**
	 * Column 0 shows the element's name. Other columns and foreign elements get EMPTYSTRING, and
	 * no images are drawn.
	 */
	private class PreferenceLabelProvider extends LabelProvider implements ITableLabelProvider 
	{
		public Image getColumnImage(Object element, int columnIndex)
		{
			return null;
		}

		public String getColumnText(Object element, int columnIndex) 
		{
			String result = EMPTYSTRING;

			if(element instanceof LoadModuleTableElement)
			{
				LoadModuleTableElement tableElement = (LoadModuleTableElement) element;
				
				if(columnIndex == 0)
					result = tableElement.getValue();
			}

			return result;
		}
	}

	private class PreferenceCellModifier implements ICellModifier 
	{
		private Viewer viewer;

		public PreferenceCellModifier(Viewer viewer) 
		{
			this.viewer = viewer;
		}

		public boolean canModify(Object element, String property) 
		{
			if(element instanceof LoadModuleTableElement)
			{
				if(property.equals(COLUMNS[0]))
					return false;
			}

			return false;
		}

		public Object getValue(Object element, String property) 
		{
			if(element instanceof LoadModuleTableElement)
			{

				LoadModuleTableElement tableElement = (LoadModuleTableElement) element;

				if(property.equals(COLUMNS[0]))
					return tableElement.getValue();

			}

			return null;

		}

		/**
		 * The viewer passes a TableItem here, so the element is taken from the item's data before
		 * its name is set and the viewer refreshed.
		 */
		public void modify(Object element, String property, Object value)
		{
			Object myElement = null;

			if(element instanceof TableItem)
				myElement = ((TableItem)element).getData();

			if (myElement instanceof LoadModuleTableElement)
			{
				LoadModuleTableElement tableElement = (LoadModuleTableElement)myElement;

				if(property.equals(COLUMNS[0]))
					tableElement.setValue((String) value);

				viewer.refresh();
			}
		}
	}	
	

	/**
	 * A modal name-entry dialog shared by Add and Edit. Its result is read through getLoadModule
	 * after open returns with OK.
	 */
	private class CustomDialog extends Dialog
	{
		private String _title;
		private String _loadModule;
		private Text loadModuleText;
		
		protected Button getButton(int id) {
			return super.getButton(id);
		}

		public CustomDialog(Shell shell, String title, String loadModule)
		{
			super(shell);
			_title = title;
			_loadModule = loadModule;
		}

		protected void configureShell(Shell shell)
		{
			super.configureShell(shell);
			shell.setText(_title);
		}
		
		public void setLoadModule(String loadModule) 
		{
			_loadModule = loadModule;
		}

		public String getLoadModule()
		{
			return _loadModule;
		}

		/**
		 * Builds a two-column grid holding a label and a text field. The field is prefilled with
		 * the given name unless that name is null.
		 */
		protected Control createDialogArea(Composite parent) 
		{
			Composite result = (Composite) super.createDialogArea(parent);
			
			GridLayout layout = new GridLayout();
			layout.numColumns = 2;
			result.setLayout(layout);
			
		
			GridData data = GridUtil.createFill();
			data.widthHint = 400;
			result.setLayoutData(data);

			Label label;
			label = new Label(result, SWT.NONE);
			label.setText("Load Module:"); //$NON-NLS-1$
			loadModuleText = new Text(result, SWT.BORDER);
			// At most eight characters can be typed.
			loadModuleText.setTextLimit(8);
			loadModuleText.setToolTipText("Initial load module or one invoked by CICS LINK or XCTL. Defaults to '*' when left blank."); //$NON-NLS-1$
			loadModuleText.setLayoutData(GridUtil.createHorizontalFill());
			if(_loadModule != null)
				loadModuleText.setText(_loadModule);
			return result;
		}

		/**
		 * Cleans up the entry before closing: surrounding spaces are trimmed and letters
		 * upper-cased. For example, " prog1 " becomes "PROG1", while a blank or all-space entry
		 * becomes "*".
		 */
		protected void okPressed()
		{
			if(! loadModuleText.getText().trim().isEmpty())
			{
				_loadModule = loadModuleText.getText().trim().toUpperCase();				
			}
			else
				_loadModule = "*"; //$NON-NLS-1$
			
			// Calling super last sets the OK return code and closes the dialog, so _loadModule is
			// already final when the caller reads it.
			super.okPressed();
		}
	}
}
