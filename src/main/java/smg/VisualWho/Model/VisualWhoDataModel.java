/*
 * Holds the VisualWho groups and members and fills them from an Oracle hierarchy table over JDBC,
 * or from text lines of the form group:name,name. The database form of readData stores the
 * connection settings and loads the lists through DatabaseDownloadThread behind a modal progress
 * dialog. It can then go on to BackgroundDatabaseDownloadThread, which merges rows again every
 * five minutes. Adding an anchor first fetches that group's resemblence scores into the member
 * list, once per group until the cache is cleared. Profile fetches use the connection, statement
 * and result set left open by the download thread and do nothing while any of them is null. The
 * insert and backup methods each open and close a connection of their own.
 */
package smg.VisualWho.Model;

import java.awt.Color;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.AbstractList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Observer;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

import smg.Physics.MultipleSpringSystem;
import smg.VisualWho.View.Anchor;
import smg.VisualWho.View.DatabaseDownloadDialog;

/**
 *
 * The VisualWho application data model, handles access to the VisualWho database
 *
 */

public class VisualWhoDataModel implements Serializable {
  /**
   * Buckets for getGroupTree, the digits then the lowercase letters; a group name starting with
   * any other character appears in no bucket.
   */
  static String[] alphanum = {"0","1","2","3","4","5","6","7","8","9","a","b","c","d","e","f","g","h","i","j","k","l","m","n","o","p","q","r","s","t","u","v","w","x","y","z"};

  /**
   * Registries shared by the load paths, the anchor calls and the view; the background update
   * changes them only while holding the model's lock.
   */
  private GroupList groupList = new GroupList();
  private MemberList memberList = new MemberList();
  /**
   * Set by DatabaseDownloadThread's constructor; tableprefix is reused by profile fetches and the
   * background update.
   */
  String server;
  String database;
  String tableprefix;
  /**
   * Opened by DatabaseDownloadThread and left open; downloadProfilesFromDatabase needs all three
   * non-null and stores each new query's result in rs.
   */
  Connection con;
  Statement stmt;
  ResultSet rs;
  /**
   * Groups whose scores are already in memberList; it is emptied after the first load and twice in
   * each background update, so later fetches go to the database again.
   */
  Vector cachedGroupNames;
  /**
   * Placed anchors keyed by group name, so a second anchor for the same group replaces the first
   * here.
   */
  Hashtable anchors = new Hashtable(10);
  /**
   * When true, the download thread goes on into the five-minute update loop after the first load.
   */
  boolean backgroundUpdate = false;
  long updateTime;

  /**
   * Runs one query that sums result per username over _unions rows joined to _flat where group_1
   * is this group and group_2 matches the flat row's groupname. Each sum is stored in memberList
   * as that user's resemblence to the group. An SQL error is printed and the group stays uncached,
   * so the next call tries again.
   */
  private void downloadProfilesFromDatabase(String groupname) {  
    if ((con == null) || (stmt == null) || (rs == null)) return;

    if ( cachedGroupNames.contains(groupname) ) return;

    try {
      // Doubling quotes lets a name such as o'neil sit inside the literal; valueOf turns a null
      // name into the text null.
      StringBuffer quotedGroupname = quoteSQL(new StringBuffer(String.valueOf(groupname)));
      String query = new StringBuffer("SELECT username,resemblence FROM (SELECT sum(result) AS resemblence, username FROM ").append(tableprefix).append("_unions, ").append(tableprefix).append("_flat WHERE group_2=groupname AND group_1='").append(quotedGroupname.toString()).append("' GROUP BY username, group_1)").toString();
      // rs then stays non-null after the first query, so the guard above keeps passing.
      rs = stmt.executeQuery(query);
      while (rs.next()) {
        String username = rs.getString("username");
        float resemblence = rs.getFloat("resemblence");
        memberList.addResemblence(username,groupname,new Double(resemblence));
      }
      // Cached only after every row is read, so a failed query leaves the group to be fetched
      // again.
      cachedGroupNames.addElement(groupname);
    } catch (SQLException sqle) {
      System.out.println(sqle);
    }
  }

  /**
   * Builds a two-level tree under an Anchors root, with one node per leading digit or letter,
   * matched in either case. For example, groups Alpha and art both go under a. Buckets with no
   * names are dropped, and names keep the order getGroupNames gives.
   */
  public TreeNode getGroupTree() { 
    DefaultMutableTreeNode node = new DefaultMutableTreeNode("Anchors");
    AbstractList groupNames = groupList.getGroupNames();
    DefaultMutableTreeNode letterNode;
    for(int i=0; i < alphanum.length; i++) {
      letterNode = new DefaultMutableTreeNode(alphanum[i]);
      for(Iterator iterator=groupNames.iterator(); iterator.hasNext(); ) {
        String name = (String)iterator.next();
        if (name.startsWith(alphanum[i]) || name.startsWith(alphanum[i].toUpperCase())) 
          letterNode.add(new DefaultMutableTreeNode(name)); 
      }
      if (letterNode.getChildCount() > 0) node.add(letterNode);
    }
    return node;
  }

  /**
   * Hands out the member list's own array field.
   */
  public Member[] getSortedMembers() {
    return memberList.sortedMemberArray;
  }

  public Member getMember(String username) {
    return memberList.getMember(username);
  }

  /**
   * Order matters: the group's scores are in memberList before it places the anchor at x, y.
   * Recording the anchor lets the background update fetch and place it again.
   */
  public synchronized void addAnchor(Anchor newAnchor) {
    downloadProfilesFromDatabase(newAnchor.group.name);
    memberList.addAnchor(newAnchor.group,newAnchor.x, newAnchor.y);
    anchors.put(newAnchor.group.name,newAnchor);
  }

  /**
   * The group stays in cachedGroupNames, so adding it again reuses the scores already loaded.
   */
  public synchronized void removeAnchor(Group group) {
    memberList.removeAnchor(group);
    anchors.remove(group.name);
  }

  public void moveAnchor(Group group, double x, double y) {
    memberList.moveAnchor(group,x,y);
  }

  public synchronized void setGroupColor(String groupname, Color color) {
    groupList.setGroupColor(groupname, color);
  }

  public synchronized void resetGroupColors() {
    groupList.resetGroupColors();
  }

  public void addMemberObserver(Observer obs) {
    memberList.addObserver(obs);
  }

  public double getMaxSpringConstant() {
    return memberList.getMaxSpringConstant();
  }

  public double getTotalSpringConstant() {
    return memberList.getTotalSpringConstant();
  }

  /**
   * Adds up each member's speed, the length of its velocity vector; velocities (3,4) and (0,1)
   * give 5 + 1 = 6.
   */
  public double getTotalVelocity() {
    double tv = 0;
    Member[] memberArray = memberList.sortedMemberArray;
    for(int i=0; i<memberArray.length; i++) {
      double vx = memberArray[i].getVX();
      double vy = memberArray[i].getVY();
      tv += Math.sqrt(vx*vx + vy*vy);
    }
    return tv;
  }

  public boolean groupExists(String group) {
    return groupList.exists(group);
  }

  public Group getGroup(String groupname) {
    return groupList.getGroup(groupname);
  }

  public void setShowAllMembers(boolean showAllMembers) {
    memberList.setShowAllMembers(showAllMembers);
  }

  public boolean getShowAllMembers() {
    return memberList.getShowAllMembers();
  }

  public void findMember(String username) {
    memberList.findMember(username);
  }

  public void resetFoundMembers() {
    memberList.resetFoundMembers();
  }

  public boolean readData(String server, String database, String tableprefix, boolean backgroundUpdate) {
    // The thread is started once the dialog is shown. The thread itself hides and disposes the
    // dialog when loading ends or fails. The result is true whatever happens.
    DatabaseDownloadDialog dbdd = new DatabaseDownloadDialog(null,true);
    // The constructor copies the settings into the model's fields, so they are in place before the
    // thread runs.
    DatabaseDownloadThread dl = new DatabaseDownloadThread(dbdd,server,database,tableprefix,backgroundUpdate);
    dbdd.showWhile(dl);
    return true;
  }

  /**
   * Parses lines like "team:ann, bob", giving group team with members ann and bob. Lines with no
   * colon, or a colon first, are skipped. A known group or member name reuses the existing object,
   * and a new member gets its own spring system. A group is registered only if at least one name
   * is read for it.
   */
  public void readData(Vector lines) {
    for(Iterator iterator=lines.iterator();iterator.hasNext();) {
      String line = (String)iterator.next();
      int colonPosition = line.indexOf(':');
      if (colonPosition > 0) {
        Group group = new Group(line.substring(0,colonPosition));
        if (groupList.exists(group.name)) {
          group = groupList.getGroup(group.name);
        }
        Vector members = new Vector();
        readMembers(line.substring(colonPosition+1,line.length()),members);
        if(members.size() > 0) {
          for(Iterator iter = members.iterator();iter.hasNext();) {
            Member member = (Member)iter.next();
            if (memberList.exists(member.name)) {
              member = memberList.getMember(member.name);
            } else {
              member.setPhysicsModel(new MultipleSpringSystem());
            }
            member.addGroup(group);
            group.addMember(member);
            memberList.putMember(member);
          }
          groupList.addGroup(group);
        } else {
          System.out.println("Getting rid of single member group: "+group.name);
        }
      }
    }

    // Runs once after every line, so expansion sees all groups.
    postProcessData();
  }

  /**
   * Expands the groups and clears the member list, then rebuilds it from each group's getMembers,
   * linking each member back to the group. Group profiles are calculated last, once the member
   * list is rebuilt.
   */
  public void postProcessData() {
    groupList.expandGroups();
    memberList.resetMembers();
    Group group;
    for(Iterator iterator=groupList.getGroups().values().iterator();iterator.hasNext();) {
      group = (Group)iterator.next();
      for(Iterator iter=group.getMembers().iterator();iter.hasNext();) {
        Member m = (Member)iter.next();
        m.addGroup(group);
        memberList.putMember(m);
      }
    }
    groupList.calculateProfiles();
  }

  /**
   * Replaces the whole _hierarchy table with one groupname,username row per child of each group.
   * Auto-commit is off, so the delete and inserts commit together and an SQL error rolls them all
   * back. The finally block closes the connection.
   */
  public void insertDataIntoDatabase(String server, String database, String tableprefix) {
    Connection con = null;
    Statement stmt;

    try {

      Class.forName("oracle.jdbc.driver.OracleDriver");

      con = DriverManager.getConnection("jdbc:oracle:thin:@"+server+":1521:"+database, "visualwho","<db-password>");
      stmt = con.createStatement();
      // One transaction, so an insert that fails leaves the table as it was.
      con.setAutoCommit(false);

      stmt.execute("DELETE FROM "+tableprefix+"_hierarchy");
      Group group;
      for(Iterator groups=groupList.getGroups().values().iterator();groups.hasNext();) {
        group= (Group)groups.next();

        VisualWhoDataObject member;
        for(Iterator members=group.getChildren().iterator();members.hasNext();) {
          member = (VisualWhoDataObject)members.next();
          StringBuffer groupname = quoteSQL(new StringBuffer(group.getName()));
          StringBuffer username = quoteSQL(new StringBuffer(member.getName()));
          stmt.execute("INSERT INTO "+tableprefix+"_hierarchy (groupname,username) VALUES('"+groupname.toString()+"','"+username.toString()+"')");
        }
      }
      con.commit();

    } catch (ClassNotFoundException cnfe) {
      System.out.println(cnfe);
    } catch (SQLException sqle) {
      System.out.println(sqle);
      try { if (con != null) con.rollback(); } catch (SQLException e) { System.out.println(e); }
    } finally {
      try { if (con != null) con.close(); } catch (SQLException e) { System.out.println(e); }
    }

  }

  /**
   * Copies every _hierarchy row as a groupname,username line into a new file in the Backup folder
   * under directory. The file is named siggraph_ plus the current time in milliseconds. That
   * folder must already exist, or FileWriter throws and the IOException is printed.
   */
  public void downloadDataFromDatabase(String server, String database, String tableprefix, String directory) {
    Connection con = null;
    Statement stmt;
    ResultSet rs;
    BufferedWriter writer = null;

    try {

      Class.forName("oracle.jdbc.driver.OracleDriver");

      con = DriverManager.getConnection("jdbc:oracle:thin:@"+server+":1521:"+database, "visualwho","<db-password>");
      stmt = con.createStatement();

      String groupname = null;
      String username = null;

      System.out.print("Backing up database...");
      rs = stmt.executeQuery("SELECT groupname,username FROM "+tableprefix+"_hierarchy");
      writer = new BufferedWriter(new FileWriter(directory+System.getProperty("file.separator")+"Backup"+System.getProperty("file.separator")+"siggraph_"+System.currentTimeMillis()));
      while (rs.next()) {
        username = rs.getString("username");
        groupname = rs.getString("groupname");
        writer.write(groupname+","+username);
        writer.newLine();
      }
      // The finally block closes again for the error paths; a second close of a BufferedWriter
      // does nothing.
      writer.close();

    } catch (ClassNotFoundException cnfe) {
      System.out.println(cnfe);
    } catch (SQLException sqle) {
      System.out.println(sqle);
    } catch (IOException ioe) {
      System.out.println(ioe);
    } finally {
      try { if (writer != null) writer.close(); } catch (IOException ioe) { System.out.println(ioe); }
      try { if (con != null) con.close(); } catch (SQLException sqle) { System.out.println(sqle); }
    }
  }

  /**
   * Doubles every single quote so the text can be used inside an SQL string literal.
   */
  private StringBuffer quoteSQL(StringBuffer sb) {
    // len is read again after each insert because the buffer grows by one, and i steps past the
    // added quote so it is not doubled again; it's becomes it''s.
    int len = sb.length();
    for (int i=0;i<len;i++) {
      if (sb.charAt(i) == '\'') {
        sb.insert(i,'\'');
        i++;
        len = sb.length();
      }
    }
    return sb;
  }

  /**
   * Splits a comma separated list of member names into new Member objects.
   */
  private void readMembers(String membersString, Vector members) {
    // The list is split at the first comma and both parts are handled recursively, so the depth
    // equals the number of names. Each name is trimmed, and an empty or blank one adds nothing.
    if ((membersString == null) || (members == null)) return;
    int pos=0;
    pos = membersString.indexOf(',');
    // For example "ann,, bob " yields ann and bob, as the empty middle part adds nothing.
    if (pos >= 0) {
      readMembers(membersString.substring(0,pos),members);
      readMembers(membersString.substring(pos+1,membersString.length()),members);
    } else if (membersString.trim().length() > 0) {
      members.add(new Member(membersString.trim()));
    }
  }

  /**
   * Each pass waits five minutes, then merges every _hierarchy row into the lists, creating unseen
   * members and groups. It then fetches scores for every recorded anchor and places it again,
   * updates group colours and calls refindMember. It has its own statement on the shared
   * connection, so its result set is kept apart from rs. The loop runs while running is true, and
   * the first SQL error ends it.
   */
  private class BackgroundDatabaseDownloadThread implements Runnable {
    Statement backgroundstmt;
    ResultSet backgroundrs;
    boolean running = true;

    public void run() {
      Group group;
      Member member;
      try {
        backgroundstmt = con.createStatement();

        while (running) {
          //short pause
          try { Thread.sleep(5 * 60 * 1000); } catch (InterruptedException ie) { }

          // The update holds the model's lock, as placing, removing and drawing anchors and
          // colouring groups do, so none of them meets the statement, the profile cache or the
          // lists half changed.
          synchronized (VisualWhoDataModel.this) {
            updateTime = System.currentTimeMillis();
            System.out.print("Beginning backgroud update at "+updateTime+"...");

            String query = new StringBuffer("SELECT username,groupname from ").append(tableprefix).append("_hierarchy order by groupname").toString();
            backgroundrs = backgroundstmt.executeQuery(query);
            while(backgroundrs.next()) {
              String username = backgroundrs.getString("username");
              String groupname = backgroundrs.getString("groupname");
              // Rows only add links; a membership dropped from the table stays in the lists.
              if ( (member = memberList.getMember(username)) == null ) {
                member = new Member(username);
                member.setPhysicsModel(new MultipleSpringSystem());
                memberList.putMember(member);
              }
              if ( (group = groupList.getGroup(groupname)) == null ) {
                group = new Group(groupname);
                groupList.addGroup(group);
              }
              member.addGroup(group);
              group.addMember(member);
              // Yields between rows, but the model lock stays held, so anchor and colour calls
              // still wait.
              Thread.yield();
            }

            // With the cache empty, each anchored group's scores are fetched again, picking up
            // changed values.
            cachedGroupNames = new Vector();
            Anchor anchor;
            for (Enumeration anchorenum = anchors.elements(); anchorenum.hasMoreElements();) {
              anchor = (Anchor)anchorenum.nextElement();
              groupList.getGroup(anchor.name);
              downloadProfilesFromDatabase(anchor.group.name);
              memberList.addAnchor(anchor.group,anchor.x, anchor.y);
              Thread.yield();
            }

            // Emptied again, so the next addAnchor for any group fetches fresh scores too.
            cachedGroupNames = new Vector();
            groupList.updateGroupColors();
            memberList.refindMember();
          }
        }

      } catch (SQLException sqle) {
        System.out.println(sqle);
      }

    }
  }

  /**
   * Does the first full load behind the dialog. It opens the shared connection, counts the rows to
   * size the progress bar and reads every username, groupname row ordered by group name, creating
   * members and groups as they first appear. It then expands the groups and rebuilds the member
   * list from them. On success, or on a driver or SQL error, it hides and disposes the dialog.
   */
  private class DatabaseDownloadThread implements Runnable {
    DatabaseDownloadDialog dbdd;

    public DatabaseDownloadThread(DatabaseDownloadDialog dbdd, String server, String database, String tableprefix, boolean backgroundUpdate) {
      this.dbdd = dbdd;
      VisualWhoDataModel.this.server = server;
      VisualWhoDataModel.this.database = database;
      VisualWhoDataModel.this.tableprefix = tableprefix;
      VisualWhoDataModel.this.backgroundUpdate = backgroundUpdate;
    }

    public void run() {
      try {
        dbdd.setOperationLabel(new StringBuffer("Connecting to ").append(VisualWhoDataModel.this.server).append(":1521:").append(VisualWhoDataModel.this.database).append(" as visualwho").toString());
        dbdd.setItemLabel(" ");
        Class.forName("oracle.jdbc.driver.OracleDriver");
        con = DriverManager.getConnection("jdbc:oracle:thin:@"+VisualWhoDataModel.this.server+":1521:"+VisualWhoDataModel.this.database, "visualwho","<db-password>");
  
        stmt = con.createStatement();
        dbdd.setOperationLabel(new StringBuffer("Loading groups and members from table ").append(VisualWhoDataModel.this.tableprefix).append("_hierarchy").toString());
        // The count only sets the progress bar maximum; running the next query on the same
        // statement closes this result set.
        rs = stmt.executeQuery(new StringBuffer("SELECT count(*) from ").append(VisualWhoDataModel.this.tableprefix).append("_hierarchy").toString());
        rs.next();
        int rows = rs.getInt(1);
        dbdd.setProgressBarMaximum(rows);

        String query = new StringBuffer("SELECT username,groupname from ").append(VisualWhoDataModel.this.tableprefix).append("_hierarchy order by groupname").toString();
        rs = stmt.executeQuery(query);
        int count=1;
        while (rs.next()) {
          String username = rs.getString("username");
          String groupname = rs.getString("groupname");
          // Counting from 1 makes the bar reach its maximum on the last row: 3 rows give 1, 2, 3.
          dbdd.setProgressBarValue(count++);    
          Member member;
          Group group;
          if ( (member = memberList.getMember(username)) == null ) {
            member = new Member(username);
            member.setPhysicsModel(new MultipleSpringSystem());
            memberList.putMember(member);
          }
          if ( (group = groupList.getGroup(groupname)) == null ) {
            group = new Group(groupname);
            groupList.addGroup(group);
          }
          member.addGroup(group);
          group.addMember(member);
        }
  
        groupList.expandGroups();
  
        memberList.resetMembers();
        Group group;
        for(Iterator groups=groupList.getGroups().values().iterator(); groups.hasNext(); ) {
          group = (Group)groups.next();
          for(Iterator members=group.getMembers().iterator(); members.hasNext(); ) {
            Member member = (Member)members.next();
            member.addGroup(group);
            memberList.putMember(member);
          }
        }

        // An empty cache lets anchors placed from now on fetch their scores.
        cachedGroupNames = new Vector();
        dbdd.setVisible(false);
        dbdd.dispose();
        if (backgroundUpdate) {
          BackgroundDatabaseDownloadThread backgroundThread = new BackgroundDatabaseDownloadThread();
          (new Thread(backgroundThread)).run();
        }
  
      } catch (ClassNotFoundException cnfe) {
        System.err.println(cnfe);
        dbdd.setVisible(false);
        dbdd.dispose();
      } catch (SQLException sqle) {
        System.err.println(sqle);
        dbdd.setVisible(false);
        dbdd.dispose();
      }
    }
  }

}
