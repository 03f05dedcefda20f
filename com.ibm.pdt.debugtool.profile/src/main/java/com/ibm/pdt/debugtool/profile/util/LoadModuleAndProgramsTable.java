/*
 * Provides an SWT composite showing a two-column table of load module and compile unit pairs, with
 * Add, Edit and Remove buttons beside it. Rows arrive as LoadModuleProgramData through
 * loadDataIntoTable, live in the viewer as mutable inner element objects, and leave through
 * getTableList, which rebuilds data objects from whatever rows the table currently shows. The
 * composite is its own selection listener: a button click opens a modal dialog or removes rows,
 * and each path ends in enableButtons, which disables Add at eight rows and enables Edit only for
 * a single selection. Text cell editors are installed, but the cell modifier refuses every cell,
 * so all changes go through the dialog.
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
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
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

public class LoadModuleAndProgramsTable extends Composite implements
		SelectionListener {
	
	public static final String COPY_RIGHT = " Licensed Materials - Property of Example Corp. "+
	"5655-W45: Debug Tool for z/OS " +
	"Copyright Example Corp. 2010 All Rights Reserved. " +
	"US Government Users Restricted Rights - Use, duplication or disclosure " +
	"restricted by GSA ADP Schedule Contract with Example Corp.";
	

	/**
	 * Used as the blank starting values of the Add dialog and as the label text for any element
	 * that is not a table row.
	 */
	private static final String EMPTYSTRING = new String(); //$NON-NLS-1$
	private Button addBtn;
	private Button editBtn;
	private Button removeBtn;
	public TableViewer tableViewer;
	/**
	 * Array last given to the viewer as input; rows later added or removed through the viewer
	 * change only the viewer's items, not this array.
	 */
	private LoadModuleAndProgramsTableElement tableElements[];
	/**
	 * Caller's data, read once while the viewer is built and never written back, so results must
	 * be collected with getTableList.
	 */
	private Vector<LoadModuleProgramData> loadModuleProgramVector = new Vector<LoadModuleProgramData>();

	/**
	 * Column property names for the viewer and the cell modifier; both entries hold the same
	 * string, so a test against COLUMNS[0] matches either column.
	 */
	private final String[] COLUMNS = new String[] { "STRING", "STRING" }; //$NON-NLS-1$ //$NON-NLS-2$
	

	public void widgetDefaultSelected(SelectionEvent e) {
	}

	/**
	 * One listener serves the table and all three buttons, so the event source picks the action; a
	 * table selection only refreshes the button states.
	 */
	public void widgetSelected(SelectionEvent e) {
		Object source = e.getSource();

		if (source == tableViewer.getTable()) {
			enableButtons();
		} else if (source == addBtn) {
			performAdd();
		} else if (source == editBtn) {
			performEdit();
		} else if (source == removeBtn) {
			performRemove();
		}
	}

	/**
	 * The vector must be stored before createLoadAndProgramsTableViewer runs, because that method
	 * fills the table from it.
	 */
	public LoadModuleAndProgramsTable(Composite parent,
			Vector<LoadModuleProgramData> loadModuleProgramVector) {
		super(parent, SWT.NONE);
		this.loadModuleProgramVector = loadModuleProgramVector;
		createLoadModuleAndProgramsTable(parent);
	}

	/**
	 * Lays the table out on the left and a single column of buttons on the right; Edit and Remove
	 * start disabled until enableButtons sees a selection.
	 */
	private void createLoadModuleAndProgramsTable(Composite parent) {
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		setLayout(layout);
		setLayoutData(GridUtil.createFill());

		createLoadAndProgramsTableViewer(this);

		Composite btnGroup = new Composite(this, SWT.NONE);
		layout = new GridLayout();
		layout.numColumns = 1;
		layout.marginHeight = 15;
		btnGroup.setLayout(layout);
		btnGroup.setLayoutData(GridUtil.createVerticalFill());

		addBtn = new Button(btnGroup, SWT.PUSH);
		addBtn.setText("Add...");
		addBtn.setLayoutData(GridUtil.createHorizontalFill());
		addBtn.setEnabled(true);

		editBtn = new Button(btnGroup, SWT.PUSH);
		editBtn.setText("Edit...");
		editBtn.setLayoutData(GridUtil.createHorizontalFill());
		editBtn.setEnabled(false);

		removeBtn = new Button(btnGroup, SWT.PUSH);
		removeBtn.setText("Remove");
		removeBtn.setLayoutData(GridUtil.createHorizontalFill());
		removeBtn.setEnabled(false);

		editBtn.addSelectionListener(this);
		addBtn.addSelectionListener(this);
		removeBtn.addSelectionListener(this);
		tableViewer.getTable().addSelectionListener(this);

		tableViewer.setInput(tableElements);

		// buttons exist only now, so apply the entry limit to the loaded data
		enableButtons();
	}

	/**
	 * SWT.MULTI allows several rows to be selected, which performRemove handles and which disables
	 * Edit.
	 */
	private void createLoadAndProgramsTableViewer(Composite parent) {
		tableViewer = new TableViewer(parent, SWT.FULL_SELECTION | SWT.BORDER
				| SWT.MULTI);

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
		loadModuleColumn.setText("Load Module");
		tableLayout.addColumnData(new ColumnWeightData(50));
		cellEditors[0] = new TextCellEditor(table);

		TableColumn programColumn = new TableColumn(table, SWT.LEFT);
		programColumn.setText("Compile Unit");
		tableLayout.addColumnData(new ColumnWeightData(50));
		cellEditors[1] = new TextCellEditor(table);

		table.setLayout(tableLayout);
		tableViewer.setColumnProperties(COLUMNS);
		tableViewer.setContentProvider(new PreferenceContentProvider());
		tableViewer.setLabelProvider(new PreferenceLabelProvider());
		// canModify returns false for every element and property, so these text editors never open
		// for editing.
		tableViewer.setCellModifier(new PreferenceCellModifier(tableViewer));
		tableViewer.setCellEditors(cellEditors);

		// Runs before any button exists; loadDataIntoTable skips enableButtons while addBtn is
		// still null.
		loadDataIntoTable(this.loadModuleProgramVector);
	}

	/**
	 * Removes every selected row, then selects the row that has moved into the lowest removed
	 * position, if one remains.
	 */
	private void performRemove() {
		int idx = tableViewer.getTable().getSelectionIndex();
		if (idx != -1) {
			int[] idxs = tableViewer.getTable().getSelectionIndices();
			if (idxs.length > 1) {
				Vector<LoadModuleAndProgramsTableElement> vector = new Vector<LoadModuleAndProgramsTableElement>();
				for (int index : idxs) {
					LoadModuleAndProgramsTableElement sel = (LoadModuleAndProgramsTableElement) tableViewer
							.getElementAt(index);
					vector.add(sel);
					// Tracks the lowest selected index: selecting rows 4 and 2 of six leaves idx
					// at 2, and after removal the former row 3 sits at index 2 and is selected.
					idx = Math.min(index, idx);
				}

				LoadModuleAndProgramsTableElement[] selections = new LoadModuleAndProgramsTableElement[vector
						.size()];
				tableViewer.remove(vector.toArray(selections));
			} else {
				LoadModuleAndProgramsTableElement sel = (LoadModuleAndProgramsTableElement) tableViewer
						.getElementAt(idx);
				tableViewer.remove(sel);

			}
		}
		// If the removed rows were the last ones, nothing exists at idx and no row is selected.
		if (tableViewer.getElementAt(idx) != null) {
			tableViewer.getTable().select(idx);
		}

		enableButtons();
	}

	/**
	 * Edit works on the selected row only; enableButtons keeps it disabled when several rows are
	 * selected.
	 */
	private void performEdit() {
		int idx = tableViewer.getTable().getSelectionIndex();
		if (idx != -1) {
			LoadModuleAndProgramsTableElement sel = (LoadModuleAndProgramsTableElement) tableViewer
					.getElementAt(idx);
			showEditDialog("Edit Load Module or Compile Unit", sel.getText(), sel.getValue());
		}

		enableButtons();
	}

	/**
	 * The dialog is modal, so open returns only after the user closes it; on cancel the table
	 * stays unchanged.
	 */
	private void performAdd() {

		CustomDialog dialog = new CustomDialog(this.getShell(),
				"Add Load Module or Compile Unit", EMPTYSTRING, EMPTYSTRING);
		dialog.open();

		if (dialog.getReturnCode() == CustomDialog.OK) {

			LoadModuleAndProgramsTableElement entry = new LoadModuleAndProgramsTableElement(dialog
					.getLoadModule(), dialog.getProgram());

			tableViewer.add(entry);
			// A selection set in code does not notify SWT selection listeners, so the button
			// states are refreshed directly here.
			tableViewer.setSelection(new StructuredSelection(entry), true);
			enableButtons();
		}

	}

	/**
	 * Reads rows in display order from the viewer, so additions, edits and removals since loading
	 * are included; each call returns a new list of new data objects.
	 */
	public Collection<LoadModuleProgramData> getTableList() {
		ArrayList<LoadModuleProgramData> list = new ArrayList<LoadModuleProgramData>();
		int totalCount = tableViewer.getTable().getItems().length;
		for (int i = 0; i < totalCount; i++) {
			LoadModuleAndProgramsTableElement tableElement = (LoadModuleAndProgramsTableElement) tableViewer
					.getElementAt(i);
			list
					.add(new LoadModuleProgramData(tableElement.getText(),
							tableElement.getValue()));
		}
		return list;
	}

	/**
	 * Converts each data object into a row element; an empty vector yields an empty table.
	 */
	public void loadDataIntoTable(Vector<LoadModuleProgramData> list) {
		Iterator<LoadModuleProgramData> iter = list.iterator();
		Vector<LoadModuleAndProgramsTableElement> vector = new Vector<LoadModuleAndProgramsTableElement>();
		while (iter.hasNext()) {
			LoadModuleProgramData data = iter.next();
			vector.add(new LoadModuleAndProgramsTableElement(data
					.getLoadModuleName(), data.getProgramName()));
		}

		LoadModuleAndProgramsTableElement[] elements = new LoadModuleAndProgramsTableElement[vector
				.size()];
		tableElements = vector.toArray(elements);
		// Replaces the whole viewer input, dropping any rows that were added or changed since the
		// last load.
		tableViewer.setInput(elements);
		if (addBtn != null) {
			enableButtons();
		}
	}

	/**
	 * Sets all three buttons from the row count and the selection, e.g. eight rows with one
	 * selected turns Add off and Edit and Remove on, while three rows with two selected turns Add
	 * and Remove on and Edit off.
	 */
	private void enableButtons() {
		int idx = tableViewer.getTable().getSelectionIndex();

		boolean enable = (tableViewer.getTable().getItemCount() > 0)
				&& (idx != -1);
		// the table holds at most 8 entries
		boolean addStatus = tableViewer.getTable().getItemCount() < 8;
		boolean editStatus = tableViewer.getTable().getSelectionCount() <= 1;

		editStatus = editStatus && enable;

		addBtn.setEnabled(addStatus);
		editBtn.setEnabled(editStatus);
		removeBtn.setEnabled(enable);

	}

	/**
	 * Opens the dialog preset with the row's current values; on OK it updates the selected row in
	 * place, and the modal dialog keeps the selection unchanged while it is open.
	 */
	private void showEditDialog(String title, String loadModule, String program) {
		CustomDialog dialog = new CustomDialog(this.getShell(), title,
				loadModule, program);
		dialog.open();

		if (dialog.getReturnCode() == CustomDialog.OK) {
			int idx = tableViewer.getTable().getSelectionIndex();
			if (idx != -1) {
				LoadModuleAndProgramsTableElement tableElem = (LoadModuleAndProgramsTableElement) tableViewer
						.getElementAt(idx);
				tableElem.setText(dialog.getLoadModule());
				tableElem.setValue(dialog.getProgram());
				// Passing null properties refreshes all labels of this element without rebuilding
				// the table.
				tableViewer.update(tableElem, null);
			}
		}
	}

	/**
	 * Modal dialog that edits one load module and compile unit pair and returns the normalised
	 * values through its getters after OK.
	 */
	private class CustomDialog extends Dialog {

		private String _title;
		private String _loadModule;
		private String _program;

		private Text loadModuleText;
		private Text programText;

		@Override
		protected Button getButton(int id) {
			return super.getButton(id);
		}

		public CustomDialog(Shell shell, String title, String loadModule,
				String program) {
			super(shell);
			_title = title;
			_loadModule = loadModule;
			_program = program;
		}

		protected void configureShell(Shell shell) {
			super.configureShell(shell);
			shell.setText(_title);
		}

		public void setLoadModule(String loadModule) {
			_loadModule = loadModule;
		}

		public String getLoadModule() {
			return _loadModule;
		}

		public void setProgram(String program) {
			_program = program;
		}

		public String getProgram() {
			return _program;
		}

		protected Control createDialogArea(Composite parent) {
			Composite result = (Composite) super.createDialogArea(parent);

			GridLayout layout = new GridLayout();
			layout.numColumns = 2;
			result.setLayout(layout);

			GridData data = GridUtil.createFill();
			data.widthHint = 400;

			result.setLayoutData(data);

			Label label = new Label(result, SWT.NONE);
			label.setText("Load Module:");

			loadModuleText = new Text(result, SWT.BORDER);
			// Both fields accept at most eight characters.
			loadModuleText.setTextLimit(8);
			loadModuleText
					.setToolTipText("Initial load module or one invoked by CICS LINK or XCTL. Defaults to '*' when left blank.");
			loadModuleText.setLayoutData(GridUtil.createHorizontalFill());

			label = new Label(result, SWT.NONE);
			label.setText("Compile Unit:");

			programText = new Text(result, SWT.BORDER);
			programText.setTextLimit(8);
			programText
					.setToolTipText("Initial compile unit or one invoked by CICS LINK or XCTL. This field cannot be blank.");
			programText.setLayoutData(GridUtil.createHorizontalFill());
			
			programText.setFocus();
			
			// Enables OK only while the compile unit has non-blank text; the button is null while
			// the dialog area is built, because buttons are created after it.
			programText.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent event) {
					Button okButton = getButton(CustomDialog.OK);
					if (okButton != null) {
						if (programText.getText().trim().isEmpty()) {
							okButton.setEnabled(false);
						} else {
							okButton.setEnabled(true);
						}

					}
				}
			});

			// Applies the same rule whenever the field gains focus, covering the state once the
			// buttons exist, since earlier modify events found no button.
			programText.addFocusListener(new FocusListener() {

				public void focusGained(FocusEvent e) {
					Button b_OK = getButton(CustomDialog.OK);
					if (b_OK != null) {
						if (programText.getText().trim().isEmpty()) {
							b_OK.setEnabled(false);
						} else {
							b_OK.setEnabled(true);
						}
					}
				}
				public void focusLost(FocusEvent e) {
				}

			});

			// Setting the initial text fires the modify listener, which does nothing here because
			// the OK button does not exist yet.
			if (_loadModule != null) {
				loadModuleText.setText(_loadModule);
			}

			if (_program != null) {
				programText.setText(_program);
			}

			return result;
		}

		/**
		 * Trims and upper-cases both fields, e.g. " abc " becomes "ABC"; a blank load module
		 * becomes "*", and a blank compile unit leaves _program at the value given to the
		 * constructor.
		 */
		protected void okPressed() {

			if (!loadModuleText.getText().trim().isEmpty()) {
				_loadModule = loadModuleText.getText().trim().toUpperCase();
			} else {
				_loadModule = "*";
			}

			if (!programText.getText().trim().isEmpty()) {
				_program = programText.getText().trim().toUpperCase();
			}

			// Only after the values are stored does the base class set the return code to OK and
			// close the dialog.
			super.okPressed();
		}
	}

	/**
	 * Cell modifier for the text editors: it refuses every edit, reports the load module text only
	 * for the COLUMNS[0] property, and on modify expects the SWT TableItem whose data holds the
	 * row.
	 */
	private class PreferenceCellModifier implements ICellModifier {
		private Viewer viewer;

		public PreferenceCellModifier(Viewer viewer) {
			this.viewer = viewer;
		}

		public boolean canModify(Object element, String property) {
			boolean canModify = false;

			if ((element instanceof LoadModuleAndProgramsTableElement && property
					.equals(COLUMNS[0]))) {
				canModify = false;

			} else {
				canModify = false;
			}

			return canModify;
		}

		public Object getValue(Object element, String property) {
			Object result = null;

			if (element instanceof LoadModuleAndProgramsTableElement) {
				LoadModuleAndProgramsTableElement tableElement = (LoadModuleAndProgramsTableElement) element;

				if (property.equals(COLUMNS[0])) {
					result = tableElement.getText();
				}
			}

			return result;
		}

		public void modify(Object element, String property, Object value) {
			if (element instanceof TableItem) {
				Object myElement = ((TableItem) element).getData();

				if (myElement instanceof LoadModuleAndProgramsTableElement) {
					LoadModuleAndProgramsTableElement tableElement = (LoadModuleAndProgramsTableElement) myElement;

					if (property.equals(COLUMNS[0])) {
						tableElement.setText((String) value);
					}

					// Refreshes the whole viewer so the changed text shows.
					viewer.refresh();
				}
			}
		}

	}

	/**
	 * Accepts only an array of row elements as input and returns that array itself; any other
	 * input gives an empty table.
	 */
	private class PreferenceContentProvider implements
			IStructuredContentProvider {
		public Object[] getElements(Object element) {
			if (element instanceof LoadModuleAndProgramsTableElement[]) {
				return (LoadModuleAndProgramsTableElement[]) element;
			}
			return new Object[0];
		}

		public void dispose() {
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}
	}

	/**
	 * Column 0 shows the load module and column 1 the compile unit; other columns and other
	 * element types show the blank string.
	 */
	private class PreferenceLabelProvider extends LabelProvider implements
			ITableLabelProvider {
		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		public String getColumnText(Object element, int columnIndex) {
			String result = LoadModuleAndProgramsTable.EMPTYSTRING;

			if (element instanceof LoadModuleAndProgramsTableElement) {
				LoadModuleAndProgramsTableElement tableElement = (LoadModuleAndProgramsTableElement) element;

				if (columnIndex == 0) {
					result = tableElement.getText();
				} else if (columnIndex == 1) {
					result = tableElement.getValue();
				}
			}

			return result;

		}
	}

	/**
	 * One table row: text holds the load module and value the compile unit; both are mutable so
	 * the edit dialog can change a row in place.
	 */
	private class LoadModuleAndProgramsTableElement {
		private String text;
		private String value;

		public LoadModuleAndProgramsTableElement(String text, String value) {
			setText(text);
			setValue(value);
		}

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}
	}

}
