/*
 * Builds a single-selection SWT table, wrapped in a JFace TableViewer, that lists the entries of a
 * UserExitTaskList and offers actions on them. The constructor lays out the table and attaches a
 * content provider that listens to the list, plus a label provider. It then sets the list as
 * input, builds the actions and hooks them into a context menu, a double-click handler and two
 * toolbars. Create, Edit, DTSP and double-click hand off to UserExitManager with the user id read
 * from the preference store, while Delete calls CommunicationProvider directly. Delete and Refresh
 * both end in refreshTableView, which reloads the list and redraws the viewer. makeActions caches
 * the selected entry in the task field, so actions act on the selection as of the last time they
 * were built.
 */
package com.ibm.pdt.debugtool.profile.views;

import com.ibm.pdt.debugtool.profile.Activator;
import com.ibm.pdt.debugtool.profile.actions.UserExitManager;
import com.ibm.pdt.debugtool.profile.util.CommunicationProvider;
import com.ibm.pdt.debugtool.profile.util.SocketIO;

import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;

import org.eclipse.equinox.security.storage.ISecurePreferences;
import org.eclipse.equinox.security.storage.SecurePreferencesFactory;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;

/**
 * Not a widget itself: it owns the table, viewer and actions that it creates inside the parent
 * composite passed to the constructor.
 */
public class UserExitTableViewer {

	public static final String COPY_RIGHT  = " "
			+ "Licensed Materials - Property of IBM " + "5655-W45: Debug Tool for z/OS" + " "
			+ "Copyright IBM Corp. 2010 All Rights Reserved. "
			+ "US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";
	
	private static final String EMPTYSTRING = new String("");	
	private IViewSite viewSite = null;

	private Table table;
	private TableViewer tableViewer;
	private Action activate;
	private Action create;
	private Action edit;
	private Action delete;
	private Action dtsp;
	private Action doubleClickAction;
	private Action refresh;
	private Action preferences;

	/**
	 * First selected entry, captured each time makeActions runs, and null when nothing is
	 * selected; the Edit and Delete actions read this field when they run, not when they are
	 * built.
	 */
	private UserExitTask task;
	private UserExitTaskList taskList;
	
	public SocketIO socketIO;

	public UserExitTableViewer(Composite parent, IViewSite viewSite) {
		// Assigned before addChildControls runs because contributeToActionBars reads it to reach
		// the view's toolbar.
		this.viewSite = viewSite;
		addChildControls(parent);
	}
	
	// Get the preference store 
	IPreferenceStore store = Activator.getDefault().getPreferenceStore();
    /**
     * Instance field initializers such as store, secureRoot and columnNames run before the
     * constructor body, so they are ready when addChildControls is called even though they are
     * declared below the constructor.
     */
    ISecurePreferences secureRoot = SecurePreferencesFactory.getDefault();

	// Column names
	private final String OWNER_COLUMN = "owner";
	private final String STATUS_COLUMN = "status";
	private final String TRANSACTION_COLUMN = "transaction";
	private final String TERMINALID_COLUMN = "terminalid";
	private final String LOADMOD_COLUMN = "loadmodule";
	private final String CU_COLUMN = "compileunit";
	
	// session type, port and address
	private final String SESSTYPE_COLUMN = "sesstype";
	private final String SESSADDR_COLUMN = "sessaddr";
	private final String SESSPORT_COLUMN = "sessport";
	
	// Additional profiles
	private final String TRIGGER_COLUMN = "trigger";
	private final String LEVEL_COLUMN = "level";
    
    private final String CMDFILE_COLUMN = "cmdfile";
    private final String PREFFILE_COLUMN = "preffile";
    private final String EQAOPTSFILE_COLUMN = "eqaoptsfile";
    private final String OTHEROPTS_COLUMN = "otheropts";

	private static final String OtherDebugToolPreferencePageId = "com.ibm.pdt.debugtool.profile.otherpreferencepage";

	/**
	 * Passed to setColumnProperties, and its length of 15 sizes the cell editor array in
	 * createTableViewer.
	 */
	private String[] columnNames = new String[] { OWNER_COLUMN, STATUS_COLUMN,
			TRANSACTION_COLUMN, TERMINALID_COLUMN, LOADMOD_COLUMN,CU_COLUMN, SESSTYPE_COLUMN,SESSADDR_COLUMN,
			SESSPORT_COLUMN, TRIGGER_COLUMN, LEVEL_COLUMN, CMDFILE_COLUMN,
			PREFFILE_COLUMN, EQAOPTSFILE_COLUMN, OTHEROPTS_COLUMN };

	/**
	 * The order matters: the table must exist before the viewer wraps it, the viewer needs its
	 * providers before setInput, and makeActions reads the viewer's selection, so it runs after
	 * the viewer is built.
	 */
	private void addChildControls(Composite composite) {

		GridData gridData = new GridData(GridData.FILL_BOTH);
		composite.setLayoutData(gridData);

		GridLayout layout = new GridLayout();
		composite.setLayout(layout);

		createTable(composite);
		createTableViewer();

		tableViewer.setContentProvider(new UserExitContentProvider());
		tableViewer.setLabelProvider(new UserExitLabelProvider());

		taskList = new UserExitTaskList();
		// setInput calls the content provider's inputChanged, which registers it as a change
		// listener on this list, and then fetches the rows through getElements.
		tableViewer.setInput(taskList);

		// Nothing is selected at construction, so this first call leaves edit and delete null and
		// the toolbars filled below receive only dtsp and refresh.
		makeActions();
		hookContextMenu();
		hookDoubleClickAction();
		contributeToActionBars();

	}

	private void hookContextMenu() {
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		// Clearing the menu before each show lets fillContextMenu rebuild it from the current
		// selection every time it opens.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				UserExitTableViewer.this.fillContextMenu(manager);
			}
		});
		Menu menu = menuMgr.createContextMenu(tableViewer.getControl());
		tableViewer.getControl().setMenu(menu);
	}

	private void hookDoubleClickAction() {
		tableViewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				// doubleClickAction is replaced by every makeActions call, so the field is read at
				// click time to use the latest instance.
				doubleClickAction.run();
			}
		});

	}

	private void contributeToActionBars() {
		IActionBars bars = viewSite.getActionBars();
		fillLocalToolBar(bars.getToolBarManager());

		// A second toolbar is created as a child of the table control itself and filled with the
		// same actions as the view's own toolbar.
		ToolBar toolBar = new ToolBar((Composite) tableViewer.getControl(),
				SWT.RIGHT);
		toolBar.setLayout(new GridLayout());
		toolBar.setLayoutData(new GridData());
		ToolBarManager tm = new ToolBarManager(toolBar);
		fillLocalToolBar(tm);

	}

	private void fillLocalPullDown(IMenuManager manager) {
		if (activate != null)
			manager.add(activate);
		manager.add(new Separator());

		if (edit != null)
			manager.add(edit);
		manager.add(new Separator());

		if (delete != null)
			manager.add(delete);
		manager.add(new Separator());

		if (refresh != null)
			manager.add(refresh);

	}

	private void fillContextMenu(IMenuManager manager) {
		// Rebuilding the actions first refreshes task from the current selection, so the branches
		// below and the actions added match the selected row.
		makeActions();

		if (task != null) {

			// An entry with a non-empty profile name gets Edit and Delete. An entry whose profile
			// is the empty string, which setProfile stores for null, gets Create instead.
			if (!task.getProfile().isEmpty()) {	
				 manager.add(edit); 
				 manager.add(delete);
				 manager.add(new Separator());
			} else {
				manager.add(create);
			}
			manager.add(new Separator());

		} else {
			manager.add(create);
			manager.add(new Separator());
		}

		manager.add(refresh);
	    manager.add(preferences);		

		// The named "additions" group is the standard place where other menu contributions can be
		// inserted.
		manager.add(new Separator("additions"));
	}

	/**
	 * Each toolbar keeps the action instances present when this runs; later makeActions calls that
	 * replace the fields do not change what is already on the toolbar.
	 */
	private void fillLocalToolBar(IToolBarManager manager) {
		
		if (activate != null)
			manager.add(activate);
		if (edit != null)
			manager.add(edit);
		if (delete != null)
			manager.add(delete);
		if (dtsp != null)
			manager.add(dtsp);
		if (refresh != null)
			manager.add(refresh);

	}

	private void makeActions() {
		
		// The table is SWT.SINGLE, so the first element is the whole selection, and an empty
		// selection yields null; the cast holds because getElements supplies only UserExitTask
		// objects.
		task = (UserExitTask) ((IStructuredSelection) tableViewer.getSelection())
				.getFirstElement();
		
		create = new Action() {
			public void run() {
				// The user id is read from the preference store on each run, so a changed
				// preference applies without rebuilding the action.
				UserExitManager userExitManager = new UserExitManager(
						store.getString("com.ibm.pdt.debugtool.profile.DTSPUSERID"),
						"create", UserExitTableViewer.this);
				userExitManager.run(create);
			}
		};
		create.setText("Create");
		create.setToolTipText("Create a DTSP profile");
		create.setImageDescriptor(Activator.getImageDescriptor("icons/create.gif"));

		dtsp = new Action() {
			public void run() {
				UserExitManager userExitManager = new UserExitManager(
						store.getString("com.ibm.pdt.debugtool.profile.DTSPUSERID"),
						"edit", UserExitTableViewer.this);
				// Opens the same edit flow as Edit and double-click, passing the edit field rather
				// than this action.
				userExitManager.run(edit);
			}
		};
		dtsp.setText("DTSP");
		dtsp.setToolTipText("DTSP Profile Manager");
		dtsp.setImageDescriptor(Activator.getImageDescriptor("icons/DT.gif"));
				
		
		doubleClickAction = new Action() {
			public void run() {
				UserExitManager userExitManager = new UserExitManager(
						store.getString("com.ibm.pdt.debugtool.profile.DTSPUSERID"),
						"edit", UserExitTableViewer.this);
				userExitManager.run(edit);
			}
		};

		// If there is a selected profile then can edit, delete
		if (task != null) {
			// Created only while a row is selected; when nothing is selected, the field keeps the
			// instance from an earlier call, or null if there was none.
			edit = new Action() {
				public void run() {
					// Checked again at run time because every later makeActions call reassigns
					// task.
					if (task != null) {
						UserExitManager userExitManager = new UserExitManager(
								store.getString("com.ibm.pdt.debugtool.profile.DTSPUSERID"),
								"edit", UserExitTableViewer.this);
						userExitManager.run(edit);
					}
				}
			};
			edit.setText("Edit");
			edit.setToolTipText("Edit the DTSP profile");
			edit.setImageDescriptor(Activator.getImageDescriptor("icons/edit.gif"));

		}
		
		if (task != null) {
			
			delete = new Action() {
				public void run() {
					// The prompt names the profile of task as read when the action runs, which is
					// the selection captured by the latest makeActions call.
					if (MessageDialog.openConfirm(
							tableViewer.getControl().getShell(), "DTSP Profile",
							"Are you sure you want to delete " + task.getProfile()
									+ " profile?")) {
						
						try {
							
							// The data set name comes from the USEREXIT preference with each
							// "&userid" replaced by the DTSPUSERID preference, and
							// quoteReplacement keeps any "$" or "\" in the id literal. For
							// example, "P.&userid.Q" with id "U1" gives "P.U1.Q", which is then
							// encoded with the platform default charset.
							CommunicationProvider.deleteRepository(store.getString(
							"com.ibm.pdt.debugtool.profile.USEREXIT").replaceAll("&userid",
									Matcher.quoteReplacement(store.getString("com.ibm.pdt.debugtool.profile.DTSPUSERID"))).getBytes() );
							
							// Success is judged by checking afterwards: if the repository still
							// exists, the delete is reported as failed.
							if (CommunicationProvider.isRepositoryExisting()) {
								
								MessageDialog.openError(
										tableViewer.getControl().getShell(),
										"DTSP Profile",
										"Delete Failed: Cannot delete data set because either data set in use or you do not have delete access.");
							}
						} catch (UnsupportedEncodingException e1) {
							// An encoding failure is only printed, and the table is still
							// refreshed below.
							e1.printStackTrace();
						}				
						// Runs after every confirmed delete attempt, whether it succeeded or not,
						// so the rows reflect the list's reloaded state.
						refreshTableView();
					}
				}
			};
			delete.setText("Delete");
			delete.setToolTipText("Delete the DTSP profile");

			delete.setImageDescriptor(PlatformUI.getWorkbench()
					.getSharedImages()
					.getImageDescriptor(ISharedImages.IMG_TOOL_DELETE));

		}
		
		refresh = new Action() {
			public void run() {
				refreshTableView();
			}
		};
		refresh.setText("Refresh");
		refresh.setToolTipText("Refresh DTSP Profile");
		refresh.setImageDescriptor(Activator.getImageDescriptor("icons/refresh.gif"));

		preferences = new Action() {
		    public void run() {
		      // Opens the preference dialog on this page and passes only this page id as the
		      // displayed set, so no other pages appear in the dialog.
		      PreferenceDialog pdialog = PreferencesUtil.createPreferenceDialogOn(
		    	        PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
		    	        OtherDebugToolPreferencePageId, new String[] { OtherDebugToolPreferencePageId },
		    	        null);
		      pdialog.open();
		    }

		};
		preferences.setText("Preferences");
		preferences.setToolTipText("DTSP (non-CICS) Preferences");
		
	}

	public void refreshTableView() {
		// The list's contents are reloaded first, so that refresh, which calls getElements again
		// and redraws every row, sees the new tasks.
		taskList.refreshTasks();
		tableViewer.refresh();

	}

	@SuppressWarnings("unused")
	private void showMessage(String message) {
		MessageDialog.openInformation(tableViewer.getControl().getShell(),
				"UserExit Profiles", message);
	}

	/**
	 * This will create and set up the table viewer.
	 */
	private void createTableViewer() {

		tableViewer = new TableViewer(table);
		// Hash lookup speeds up the element-to-row lookups that add, remove and update perform in
		// the content provider.
		tableViewer.setUseHashlookup(true);
		tableViewer.setColumnProperties(columnNames);
		// SWT.READ_ONLY makes the editor's text field non-editable.
		TextCellEditor textEditor = new TextCellEditor(table, SWT.READ_ONLY);

		// Only index 1 is ever assigned, so every other column has no cell editor.
		CellEditor[] editors = new CellEditor[columnNames.length];
		// All limits go to the same editor; the last one set applies
		((Text) textEditor.getControl()).setTextLimit(8);
		editors[1] = textEditor;

		((Text) textEditor.getControl()).setTextLimit(80);
		editors[1] = textEditor;
		
		((Text) textEditor.getControl()).setTextLimit(4);
		editors[1] = textEditor;

		((Text) textEditor.getControl()).setTextLimit(60);
		editors[1] = textEditor;

		((Text) textEditor.getControl()).setTextLimit(8);
		editors[1] = textEditor;

		((Text) textEditor.getControl()).setTextLimit(6);
		editors[1] = textEditor;

		((Text) textEditor.getControl()).setTextLimit(5);
		editors[1] = textEditor;
		
		((Text) textEditor.getControl()).setTextLimit(80);
		editors[1] = textEditor;
		
		((Text) textEditor.getControl()).setTextLimit(80);
		editors[1] = textEditor;
		
		((Text) textEditor.getControl()).setTextLimit(80);
		editors[1] = textEditor;
		
		((Text) textEditor.getControl()).setTextLimit(80);
		editors[1] = textEditor;

		
		tableViewer.setCellEditors(editors);

		// Rows start out sorted by profile; clicking a column header in createTable installs a
		// sorter for another field.
		tableViewer.setSorter(new UserExitTaskSorter(UserExitTaskSorter.PROFILE));

	}

	/**
	 * Close the table
	 */

	public void close() {
		// Disposes the whole shell that holds the table, not just the table, and skips a shell
		// that is already disposed.
		Shell shell = table.getShell();
		if (shell != null && !shell.isDisposed()) {
			shell.dispose();
		}
	}

	/**
	 * Dispose of the resources, which in this view is a Table Viewer
	 */
	public void dispose() {
		// Only the label provider is released here; the table and viewer are SWT children of the
		// parent composite.
		tableViewer.getLabelProvider().dispose();
	}

	public ISelection getSelection() {
		return tableViewer.getSelection();
	}

	public UserExitTaskList getTaskList() {
		return taskList;
	}

	public Control getControl() {
		// Returns the composite passed to the constructor, which holds the table and carries the
		// grid layout.
		return table.getParent();
	}

	/*
	 * Create the Table
	 */
	private void createTable(Composite parent) {
		// SINGLE limits the selection to one row, which makeActions relies on; FULL_SELECTION
		// highlights the whole row.
		int style = SWT.SINGLE | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL
				| SWT.FULL_SELECTION | SWT.HIDE_SELECTION;

		table = new Table(parent, style);
		GridData gridData = new GridData(GridData.FILL_BOTH);
		gridData.grabExcessVerticalSpace = true;
		gridData.horizontalSpan = 11;
		table.setLayoutData(gridData);

		table.setLinesVisible(true);
		table.setHeaderVisible(true);

		// 1st column width defaults 0
		TableColumn column = new TableColumn(table, SWT.CENTER, 0);

		// 1st column width defaults to 180
		column = new TableColumn(table, SWT.LEFT, 0);
		column.setText("Profile");
		column.setWidth(180);
		// Each header click installs a new sorter for that column's field, and the viewer re-sorts
		// the rows with it.
		column.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				tableViewer.setSorter(new UserExitTaskSorter(UserExitTaskSorter.PROFILE));
			}
		});

		// 2nd column width defaults to 120
		column = new TableColumn(table, SWT.LEFT, 1);
		column.setText("Load Module");
		column.setWidth(120);
		column.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				tableViewer.setSorter(new UserExitTaskSorter(UserExitTaskSorter.LOADMODULE));
			}
		});

		// 3rd column width defaults to 50

		column = new TableColumn(table, SWT.CENTER, 2);
		column.setText("Session Type");
		column.setWidth(50);
		column.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				tableViewer.setSorter(new UserExitTaskSorter(UserExitTaskSorter.SESSTYPE));
			}
		});
		
		// 4th column width defaults to 90

		column = new TableColumn(table, SWT.CENTER, 3);
		column.setText("Session Address");
		column.setWidth(90);
		column.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				tableViewer.setSorter(new UserExitTaskSorter(UserExitTaskSorter.SESSADDR));
			}
		});
		
		// 5th column width defaults to 50

		column = new TableColumn(table, SWT.CENTER, 4);
		column.setText("Port#");
		column.setWidth(50);
		column.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				tableViewer.setSorter(new UserExitTaskSorter(UserExitTaskSorter.SESSPORT));
			}
		});
		
		// 6th column width defaults to 63

		column = new TableColumn(table, SWT.CENTER, 5);
		column.setText("Test Type");
		column.setWidth(63);
		column.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				tableViewer.setSorter(new UserExitTaskSorter(UserExitTaskSorter.TRIGGER));
			}
		});

		// 7th column width defaults to 50

		column = new TableColumn(table, SWT.CENTER, 6);
		column.setText("Level");
		column.setWidth(50);
		column.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				tableViewer.setSorter(new UserExitTaskSorter(UserExitTaskSorter.LEVEL));
			}
		});

		// 8th column width defaults to 90
		column = new TableColumn(table, SWT.CENTER, 7);
		column.setText("Commands File");
		column.setWidth(90);
		column.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				tableViewer.setSorter(new UserExitTaskSorter(UserExitTaskSorter.CMDFILE));
			}
		});

		// 9th column width defaults to 90
		column = new TableColumn(table, SWT.CENTER, 8);
		column.setText("Preference File");
		column.setWidth(90);
		column.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				tableViewer.setSorter(new UserExitTaskSorter(UserExitTaskSorter.PREFFILE));
			}
		});

		// 10th column width defaults to 90
		column = new TableColumn(table, SWT.CENTER, 9);
		column.setText("EQAOPTS File");
		column.setWidth(90);
		column.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				tableViewer.setSorter(new UserExitTaskSorter(UserExitTaskSorter.EQAOPTSFILE));
			}
		});

		// 11th column width defaults to 60
		column = new TableColumn(table, SWT.CENTER, 10);
		column.setText("Other Options");
		column.setWidth(60);
		column.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				tableViewer.setSorter(new UserExitTaskSorter(UserExitTaskSorter.OTHEROPTS));
			}
		});

	}

	/**
	 * Content provider to populate the table viewer.
	 * 
	 * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.Object)
	 */

	class UserExitContentProvider implements IStructuredContentProvider,
			ITaskListViewer {

		/**
		 * Called by the task list as its change listener; adds, removes and updates go straight to
		 * the viewer, so a single row changes without a full refresh.
		 */
		public void addTask(UserExitTask task) {
			tableViewer.add(task);
		}

		public void removeTask(UserExitTask task) {
			tableViewer.remove(task);
		}

		public void updateTask(UserExitTask task) {
			// A null property array updates every label of the row.
			tableViewer.update(task, null);
		}

		public Object[] getElements(Object parent) {
			// The parent argument is ignored and the rows come from the taskList field as an array
			// of its current tasks.
			return taskList.getTasks().toArray();
		}

		public void dispose() {
			// Unregisters from the list so it stops receiving change callbacks once the viewer
			// disposes it.
			taskList.removeChangeListener(this);
		}

		/**
		 * The DtcnTask callbacks of ITaskListViewer are ignored because this table shows only
		 * UserExitTask rows.
		 */
		public void addTask(DtcnTask task) {
			// do nothing

		}

		public void removeTask(DtcnTask task) {
			// do nothing

		}

		public void updateTask(DtcnTask task) {
			// do nothing

		}

		public void inputChanged(Viewer v, Object oldInput, Object newInput) {
			// Moves the listener registration from the old input list to the new one; both casts
			// assume the input is always a UserExitTaskList.
			if (newInput != null)
				((UserExitTaskList) newInput).addChangeListener(this);
			if (oldInput != null)
				((UserExitTaskList) oldInput).removeChangeListener(this);

		}

	}

}
