/*
 * Shows a window with a tree of applications, their files and their fields, plus a set of painter
 * tool toggle buttons. loadAppList builds the first levels of the tree. The first expansion of a
 * node asks the CharView for that node's files or fields, and the reply arrives later through
 * loadFileList or loadFieldList. Requests and replies are matched only by order, through the
 * pending queue, so the view must answer each request once and in the order the requests were
 * made. A custom renderer puts file-kind and field-type icons on the labels that the default
 * renderer builds.
 */
package view;

import comm.msg.MApp;
import comm.msg.MField;
import comm.msg.MFile;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;

/**
 * The listener methods this class implements have empty bodies; expansion work is done by the
 * ExpansionListener that the constructor registers on the tree.
 */
public class DataPalette extends JFrame
	implements TreeExpansionListener, TreeSelectionListener 
{
	/**
	 * Set to this first in the constructor, so that inner classes can pass the frame to the view
	 * as the target of the reply.
	 */
	protected DataPalette	dp;
	protected JTree			jt;
	private int				nodeType;
	protected CharView		view;
	private DefaultMutableTreeNode rootNode;
	/**
	 * Holds the node most recently expanded or filled; the expansion listener and both load
	 * methods overwrite it, so it means only the last node touched.
	 */
	protected DefaultMutableTreeNode lastNode;
	// The nodes whose lists were asked for, oldest first; the replies come back in that order.
	private Vector pending = new Vector();
	/**
	 * Indexed by the TOOL_ constants, from TOOL_SELECT through TOOL_BOX, and filled in the
	 * constructor.
	 */
	private JToggleButton tools[];
	private JToggleButton selectButton, paintButton, textButton, imageButton,
		 boxButton;
	private class toolActionListener implements ActionListener {
		public void actionPerformed(ActionEvent evt) {
			JToggleButton b = (JToggleButton) evt.getSource();
			String command = evt.getActionCommand();
		}
	}
	/**
	 * The user object of every tree node; toString gives the label the tree shows, type holds a
	 * NODE_ constant, and dataType chooses the icon.
	 */
	class AppxNode {
	    private String text;
	    private String desc;
	    private int type;
	    private int dataType;
	    /**
	     * Set on the first expansion so that the view is asked for children only once per node,
	     * even after the node is collapsed and expanded again.
	     */
	    private boolean alreadyFilled = false;

	    public AppxNode(String txt, String dsc, int nodeType, int dType) {
			text = txt;
			desc = dsc;
			type = nodeType;
			dataType = dType;
    	}
    	public AppxNode(String txt, int nodeType, int dType){
    		this(txt, null, nodeType, dType);
    	}
    	/**
    	 * Leaves desc null and dataType 0; for a NODE_FILE node, data type 0 shows fileNoneIcon.
    	 */
    	public AppxNode(String txt, int nodeType){
    		this(txt, null, nodeType, 0);
    	}
	    public String toString() { 
	    	return text; 
	    	}
   	    public int getDataType() { 
       	return dataType; 
	    	}
	    public int getType() { 
	    	return type; 
	    	}
	    public String getDesc() { 
	    	return desc; 
	    	}
		public boolean isAlreadyFilled() {
			return alreadyFilled;
	    	}
	    public void setAlreadyFilled(boolean state){ 
	    	alreadyFilled = state; 
	    	}
	}
	/**
	 * Loads children on the first expansion of each node: application nodes ask for their files,
	 * and file and work nodes ask for their fields, while root, field and version nodes ask for
	 * nothing.
	 */
	private class ExpansionListener implements TreeExpansionListener {
		public void treeExpanded(TreeExpansionEvent evt) {
	    lastNode = (DefaultMutableTreeNode) 
	    	evt.getPath().getLastPathComponent();
	    AppxNode node = (AppxNode) lastNode.getUserObject();
	    // The flag is set before the request, so a second expansion while the reply is still
	    // pending does not queue the node twice.
	    if (!node.isAlreadyFilled()) {
			node.setAlreadyFilled(true);
			switch(node.getType()){
			case DataPalette.NODE_ROOT:
				break;
			case DataPalette.NODE_APPLICATION:
				// The reply arrives through loadFileList, which adds children under the oldest
				// pending node, so this node is queued with its request.
				pending.addElement(lastNode);
				view.getFileList(dp, node.toString());
				break;
			case DataPalette.NODE_FILE:
				// A file node sits directly under its application, so the parent's label names the
				// application.
				AppxNode parent = (AppxNode) ((DefaultMutableTreeNode)lastNode.
					getParent()).getUserObject();
				pending.addElement(lastNode);
				view.getFieldList(dp, parent.toString(), node.toString());
				break;
			case DataPalette.NODE_WORK:
				// The work node's parent is the application node, not a file node.
				AppxNode app = (AppxNode) ((DefaultMutableTreeNode)lastNode.
					getParent()).getUserObject();
				pending.addElement(lastNode);
				// A run of spaces stands where a file name goes for the work fields request.
				view.getFieldList(dp, app.toString(), "        ");
				break;
			case DataPalette.NODE_FIELD:
				break;
			case DataPalette.NODE_VERSION:
				break;
			}
		}
    }
	    public void treeCollapsed(TreeExpansionEvent evt) {
	    }
	}
	/**
	 * Returns the index of the first selected toggle, or TOOL_INVALID when none is selected; the
	 * button group keeps at most one selected.
	 */
	public int getTool() {
		int tool;
		for(tool = 0; tool < TOOL_COUNT; ++tool)
			if(tools[tool].isSelected()) return tool;
		return TOOL_INVALID;
	}
	/**
	 * Adds one application node per MApp under the root, each with a Work Fields child that holds
	 * a loading placeholder; that child makes the application expandable, and its files arrive
	 * only when it is expanded.
	 */
	public void loadAppList(Vector appList) {
		MApp  app;
		DefaultMutableTreeNode tn, tnw;
		
		for(int i = 0; i < appList.size(); ++i) {
			app = (MApp)appList.elementAt(i);
	    		tn = new DefaultMutableTreeNode(
	    			new AppxNode(app.getAp(), NODE_APPLICATION));
	            tnw = new DefaultMutableTreeNode(new AppxNode(
	            	"Work Fields", NODE_WORK));
				// The placeholder makes the work node expandable; loadFieldList drops it as child
				// 0 when the fields arrive.
				tnw.add(new DefaultMutableTreeNode(
					new AppxNode("loading...", NODE_FILE)));
	            tn.add(tnw);
	    		rootNode.add(tn);
		}
	    jt.expandRow(0);
		}
	/**
	 * Fills the oldest pending node, the one whose expansion asked for these fields.
	 */
	public void loadFieldList(Vector fieldList)
	{
	DefaultTreeModel model;
	DefaultMutableTreeNode tn;
	MField field;
	int [] list;
	
	model = (DefaultTreeModel)jt.getModel();
	list = new int[fieldList.size()];
	// Vector.remove throws ArrayIndexOutOfBoundsException when no request is pending, so each
	// reply must match a queued expansion.
	lastNode = (DefaultMutableTreeNode)pending.remove(0);
	// Child 0 is the loading placeholder; with an empty field list the node ends up with no
	// children.
	lastNode.remove(0);
	for(int i = 0; i < fieldList.size(); ++i) {
		list[i] = i;
		field = (MField)fieldList.elementAt(i);
   		tn = new DefaultMutableTreeNode(
   			new AppxNode(field.getFieldname(), field.getDesc(), 
   			NODE_FIELD, field.getType()));
        lastNode.insert(tn, lastNode.getChildCount());
		}
    // Reloads the whole subtree of the node, because one child was removed and others were added.
    model.reload(lastNode);
    }
	/**
	 * Fills the oldest pending node, the application whose expansion asked for these files.
	 * Unlike loadFieldList, this keeps child 0, so any placeholder under the application stays
	 * in place ahead of the files.
	 */
	public void loadFileList(Vector fileList)
	{
	DefaultTreeModel model;
	DefaultMutableTreeNode tn;
	MFile file;
	int [] list;
	
	model = (DefaultTreeModel)jt.getModel();
	list = new int[fileList.size()];
	lastNode = (DefaultMutableTreeNode)pending.remove(0);
	for(int i = 0; i < fileList.size(); ++i) {
		// Files go after the existing children, and index i + 1 counts on the Work Fields node
		// being the only child before them; three files land at indices 1, 2 and 3.
		list[i] = i + 1;
		file = (MFile)fileList.elementAt(i);
   		tn = new DefaultMutableTreeNode(
   			new AppxNode(file.getFilename(), NODE_FILE, file.getType()));
           // Each file gets a placeholder so that it can be expanded, and that expansion sends its
           // field request.
           tn.add(new DefaultMutableTreeNode(new AppxNode("loading...", NODE_FILE)));
        lastNode.insert(tn, lastNode.getChildCount());
		}
    model.nodesWereInserted(lastNode, list);
    }
	/**
	 * Builds the tree, the renderer, the mouse listeners and the tool buttons, and sizes the
	 * frame; it asks the view for the application list last, so rootNode and jt exist before any
	 * reply.
	 */
	public DataPalette(CharView v, String title) {
		super(title);
		dp = this;
		view = v;
		JPanel cp = (JPanel) getContentPane();
		cp.setLayout(new BorderLayout());

		rootNode = new DefaultMutableTreeNode(new AppxNode(
			"APPX Data Objects", NODE_ROOT));
		JScrollPane js = new JScrollPane();
		jt = new JTree(rootNode);
		jt.addTreeExpansionListener(new ExpansionListener());
		// This replaces the default cell renderer with our own 
	    // in which we get the icon, add it to the JLabel created
	    // by the default renderer, and return the reference to 
	    // the JLabel.

		    
	    final TreeCellRenderer oldRenderer = jt.getCellRenderer();
	    // Lets the default renderer build the label and then only swaps its icon; non-label
	    // components, other node types and null icons keep the default.
	    final TreeCellRenderer r = new TreeCellRenderer() {
		    public Component getTreeCellRendererComponent(JTree tree, 
		    	Object value, boolean selected, boolean expanded, 
		        boolean leaf, int row, boolean hasFocus) {
		    Component c = oldRenderer.getTreeCellRendererComponent(tree, value, selected,
		               expanded, leaf, row, hasFocus);
		    if (c instanceof JLabel) {
			    JLabel l = (JLabel)c;
			    Object o = ((DefaultMutableTreeNode)value).getUserObject();
			    if(o instanceof AppxNode) {
				    AppxNode an = (AppxNode)o;
				    switch(an.getType()){
				    case DataPalette.NODE_FILE:
					    // file kinds: none, disk, memory
					    switch(an.getDataType()){
					    case 0:
					    	if(view.fileNoneIcon != null){
						    	l.setIcon(view.fileNoneIcon);
						    	}
					    break;
					    case 1:
					    	if(view.fileDiskIcon != null){
						    	l.setIcon(view.fileDiskIcon);
						    	}
					    break;
					    case 2:
					    	if(view.fileMemIcon != null){
						    	l.setIcon(view.fileMemIcon);
						    	}
					    break;
					    }
				    break;
				    // Field nodes fall through to the data-type switch below; file nodes reach it
				    // too, after their own icon is set, and keep that icon unless their type is 9,
				    // 10 or 11.
				    case DataPalette.NODE_FIELD:
				    break;
				    // Any other node type returns here with the default icon.
				    default:
				    	return c;
				    }
				    // field kinds: alpha, numeric, date
				    switch(an.getDataType()){
				    case 9:
				    	if(view.alphaIcon != null){
					    	l.setIcon(view.alphaIcon);
					    	}
				    break;
				    case 10:
				    	if(view.numericIcon != null){
					    	l.setIcon(view.numericIcon);
					    	}
				    break;
				    case 11:
				    	if(view.dateIcon != null){
					    	l.setIcon(view.dateIcon);
					    	}
				    break;
				    }
		    	}
	    		}
	    	return c;
	    	}	
		};
	    jt.setCellRenderer(r);
		MouseMotionListener mml = new DataPaletteMouseMotionListener(this);
		MouseListener ml = new DataPaletteMouseListener(this);
		jt.addMouseListener(ml);
		jt.addMouseMotionListener(mml);

		js.getViewport().add(jt);
		cp.add(js, BorderLayout.CENTER);

		// The painter tools that getTool and setTool work on, one selected at a time.
		tools = new JToggleButton[TOOL_COUNT];
		toolGroup = new ButtonGroup();
		toolActionListener tl = new toolActionListener();
		// Tool n gets the icon base name "tool" + n and the action command n, with a null tooltip;
		// only TOOL_SELECT starts selected.
		for(int tool = 0; tool < TOOL_COUNT; ++tool) {
			make_tool(tool, "tool" + tool, Integer.toString(tool), null, tool == TOOL_SELECT, tl);
			toolGroup.add(tools[tool]);
			}

		// pack() the frame, then make it 250 pixels wide and 9/10 of
	    // the screen height, and put it in the top-right corner of
	    // the screen.
		
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		pack();
		// On a 1920 by 1080 screen this gives x 1670, y 0, width 250 and height 972, and the cast
		// drops any fraction.
		setBounds(screenSize.width - 250, 0, 250, (int) (screenSize.height * 0.9));
		view.getAppList(this);
	}
	protected boolean dragInProgress = false;
    private JPanel			toolPanel;
    private ButtonGroup		toolGroup;
    private JToolBar		toolBar;
	/**
	 * Returned by getTool when no toggle is selected; it is not a valid index for setTool.
	 */
	public static final int	TOOL_INVALID	= -1;
	public static final int	TOOL_SELECT		= 0;
	public static final int	TOOL_ULINE		= 1;
	public static final int	TOOL_BOLD		= 2;
	public static final int	TOOL_INVERSE	= 3;
	public static final int	TOOL_COLOR		= 4;
	public static final int	TOOL_CHR		= 5;
	public static final int	TOOL_BUTTON		= 6;
	public static final int	TOOL_TEXT		= 7;
	public static final int	TOOL_IMAGE  	= 8;
	public static final int	TOOL_BOX    	= 9;
	/**
	 * Gives the number of tools and the length of the tools array.
	 */
	public static final int	TOOL_COUNT    	= 10;
	/**
	 * Node kinds stored in AppxNode.type; the expansion listener and the renderer switch on them.
	 */
	public static final int NODE_ROOT 		= 0;
	public static final int NODE_APPLICATION= 1;
	public static final int NODE_FILE		= 2;
	public static final int NODE_WORK		= 3;
	public static final int NODE_FIELD		= 4;
	public static final int NODE_VERSION	= 5;
    public DataPalette(CharView view) {
        this(view, "APPX Data Palette");
    }
    /**
     * Loads three icons from view.theme plus the base name: plain, rollover with suffix 2 and
     * selected with suffix 3, so tool 3 uses tool3.gif, tool32.gif and tool33.gif.
     */
    private void make_tool(int tool, String file, 
    	String cmd, String tip, boolean selected, toolActionListener listener) {
    		tools[tool] = new JToggleButton();
    		tools[tool].setIcon(view.loadIcon(
    			view.theme + file + ".gif"));
    		tools[tool].setRolloverIcon(view.loadIcon(
    			view.theme + file + "2.gif"));
    		tools[tool].setSelectedIcon(view.loadIcon(
    			view.theme + file + "3.gif"));
    		tools[tool].setActionCommand(cmd);
    		tools[tool].setBorderPainted(false);
    		tools[tool].setRolloverEnabled(true);
			tools[tool].setFocusPainted(false);
			tools[tool].setSelected(selected);
	    	tools[tool].setToolTipText(tip);
    		tools[tool].addActionListener(listener);
    		tools[tool].setAlignmentY(0.5f);
			tools[tool].setMargin(new Insets(0,0,0,0));
    	}
    /**
     * Selecting one button makes the group deselect the rest; any index outside 0 to TOOL_COUNT -
     * 1, TOOL_INVALID included, throws ArrayIndexOutOfBoundsException.
     */
    public void setTool(int tool) {
    	tools[tool].setSelected(true);
    	}
    public void treeCollapsed(TreeExpansionEvent event) { }
    public void treeExpanded(TreeExpansionEvent event) { }
	public void valueChanged(TreeSelectionEvent e) {
	}
}
