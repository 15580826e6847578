package com.honeywell.tools.honeywelllauncher.util;

/** This is a class with Launcher and User information. */
public class UserSessionState {

    /* The username. */
    private String userName;

    /* The password. */
    private String password;

    /* Whether logged in. */
    private boolean loggedIn;

    /* Indicates whether current user has the admin permission. */
    private boolean admin;

    /* Indicates the wall paper path. */
    private String wallpaper;

    /* The lock mode. */
    private int lockMode;

    /* This class only support one instance.  */
    private static UserSessionState instance;

    /**
     * Constructor as default, can not be used outside this class.
     */
   private UserSessionState(){};

   /**
    *If instance null, create instance and return.
    *@return instance
    */
   public static UserSessionState getInstance() {
       if (instance == null)
           instance = new UserSessionState();
       return instance;
   }

   /**
    * Set the lock mode.
    * @param mode the mode.
    */
   public void setLockMode(int mode) {
       this.lockMode = mode;
   }

   /**
    * Set the username.
    * @param name username
    */
   public void setUserName(String name) {
       this.userName = name;
   }

   /**
    * Set loggedIn.
    * @param loggedIn
    */
   public void setLoggedIn(boolean loggedIn) {
       this.loggedIn = loggedIn;
   }

   /**
    * Get the username.
    * @return username
    */
   public String getUserName() {
       return this.userName;
   }

   /**
    * Set password.
    * @param password password
    */
   public void setPassword(String password) {
       this.password = password;
   }

   /**
    * Set isAdmin.
    * @param isAdmin boolean
    */
   public void setAdmin(boolean isAdmin){
       admin = isAdmin;
   }

   /**
    * Get password.
    * @return password
    */
   public String getPassword(){
       return password;
   }

   /**
    * Set wallpaper.
    * @param path path of the wallpaper.
    */
   public void setWallpaper(String path) {
       this.wallpaper = path;
   }

   /**
    * Get the wallpaper.
    * @return the wallpaper
    */
   public String getWallpaper() {
       return wallpaper;
   }

   /**
    * Get the lock mode.
    * @return Lock mode.
    */
   public int getLockMode() {
       return lockMode;
   }

   /**
    * Get the loggedIn.
    * @return loggedIn
    */
   public boolean isLoggedIn() {
       return loggedIn;
   }

   /**
    * Get isAdmin.
    * @return isAdmin
    */
   public boolean isAdmin(){
       return admin;
   }
}
