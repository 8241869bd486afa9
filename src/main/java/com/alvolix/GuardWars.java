/*
 * Runs a Minecraft server plugin that splits players into two guards, "order" and "chaos", and
 * stores membership in Data.yml. onEnable hooks up the damage listener, Vault economy, the YAML
 * store, a SQLite database and the numeric settings from config.properties, in that order. The
 * /guard command reads and writes the paths players.<name>.member and clans.<guard>.members,
 * charging a join cost through Vault. isGuard writes the two guard names into public fields, which
 * the listener reads right after the call.
 */
package com.alvolix;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import lib.PatPeter.SQLibrary.SQLite;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public class GuardWars extends JavaPlugin {
	/**
	 * Set in onEnable; sqlConnection and the disable calls go through this static reference.
	 */
	public static GuardWars plugin;
    public final Logger log = Logger.getLogger("Minecraft");
    public final TagListener playerListener = new TagListener(this);
	/**
	 * Set in onEnable before loadSettings, which builds the config.properties path from it.
	 */
	static String dataFolder = null;
	/**
	 * Stays null when Vault or an economy provider is missing; both buy methods then refuse the
	 * purchase.
	 */
	public static Economy economy = null;
	private Properties p;

    static Logger logger;
    static Server server;
    static PluginManager pm;

    /**
     * Overwritten on each isGuard call with the attacker's and defender's stored guard names (null
     * if none); TagListener reads them right after that call.
     */
    public String aGuard;
    public String dGuard;
    public String fight;

    public SQLite sqlite;
    
    private FileConfiguration customConfig = null;
    private File customConfigFile = null;
	
    /**
     * Filled by loadSettings from config.properties; a cost of 0 lets players join that guard for
     * free.
     */
    static int orderPoints;
	static int chaosPoints;
	static int orderCost;
	static int chaosCost;
	static String orderRank;
	static String chaosRank;
	static String permission;
		
	@Override
	public void onEnable(){
		System.out.println(" ============ GuardWars ============");
		plugin = this;
		logger = getLogger();
		pm = getServer().getPluginManager();

        // The listener is registered before the YAML store exists; getCustomConfig builds the
        // store lazily, so an early damage event still works.
        pm.registerEvents(playerListener, this);
        
	    if (setupEconomy() ) {
	    	System.out.println("[GuardWars] linked with " + economy.getName() + ", via Vault");
		}
		else {
	    	log.info("[GuardWars] no Vault dependency found!");
	    }
	    
		// Calling getCustomConfig here loads Data.yml and sets customConfigFile; without that,
		// saveCustomConfig would return without writing.
		getCustomConfig().options().copyDefaults(true);
		saveCustomConfig();
		sqlConnection();
		// sqlConnection disables the plugin when the database will not open, so the rest of the
		// setup is skipped.
		if (!isEnabled()) return;
   	 	sqlTableCheck();
		
        File dir = this.getDataFolder();
    	if(!dir.isDirectory()){
    		dir.mkdir();
    	}
    	// Must run before loadSettings, which reads the file from this path.
    	dataFolder = dir.getPath();
    	this.loadSettings();
   	 	
	}
	
	@Override
	public void onDisable(){
		saveConfig();
		sqlite.close();
		System.out.println(ChatColor.RED + "[GuardWars] disabled!");
	}

	
	private boolean setupEconomy()
	{
	    if (getServer().getPluginManager().getPlugin("Vault") == null) {
            return false;
        }
        RegisteredServiceProvider<Economy> rsp = getServer().getServicesManager().getRegistration(Economy.class);
        if (rsp == null) {
            return false;
        }
        economy = rsp.getProvider();
        return economy != null;
    }

	
	@Override
	public boolean onCommand(CommandSender sender, Command cmd,
                         String label, String[] args) {
		
		// The sender's name is the key under players.*, so console senders are handled like any
		// other name.
		String player = sender.getName();
		
		if (cmd.getName().equalsIgnoreCase("guard")) {
			
			//shows help
			if (args.length == 0){
				sender.sendMessage(ChatColor.GOLD+ ".oOo.----------.["+ChatColor.YELLOW+" Guard Wars "+ChatColor.GOLD+"].----------.oOo." );
				sender.sendMessage(ChatColor.DARK_AQUA+"/guard leave"+ChatColor.GRAY+" : leave your guard");
				sender.sendMessage(ChatColor.DARK_AQUA+"/guard join"+ChatColor.AQUA+" <chaos|order> " +ChatColor.GRAY+" : join this guard");
				sender.sendMessage(ChatColor.DARK_AQUA+"/guard player"+ChatColor.AQUA+" <name> " +ChatColor.GRAY+" : show players guard");
				sender.sendMessage(ChatColor.GOLD+ ".oOo.-------.["+ChatColor.YELLOW+" Order vs Chaos "+ChatColor.GOLD+"].-------.oOo." );
				
				return true;
			}
			
			//guard player
			if (args[0].equalsIgnoreCase("player")){
				
				if (args.length == 1) {
					sender.sendMessage(ChatColor.RED + "Incorrect usage. /guard player <player>");	
					return true;
				}
				
				// Looked up with the name exactly as typed; YAML keys are case-sensitive, so a
				// different capitalisation reports no guard.
				String gmember =  getCustomConfig().getString("players." + args[1] + ".member");
				if(gmember == null){
					sender.sendMessage(ChatColor.RED + "That player is not part of a guard.");
				}
				else{
					sender.sendMessage(ChatColor.GREEN + args[1] + " is a member of " + gmember );
				}
				return true;
				
				
			}
			
			//guard info
			if (args[0].equalsIgnoreCase("info")){
				
			}
			
			//guard leave
			if (args[0].equalsIgnoreCase("leave")){
				
				String gmember =  getCustomConfig().getString("players." + player + ".member");
				if (getCustomConfig().get("players." + player + ".member") == null){
					sender.sendMessage(ChatColor.RED +"You are not a part of the guard");	
					return true;
				}
				if (player.equalsIgnoreCase(getCustomConfig().getString("players." + player + ".member")) ) {
					
				}
				
				List<String> memberlist;
				// getStringList gives an empty list when the path is missing, so removing from it
				// is harmless.
				memberlist =  getCustomConfig().getStringList("clans." + gmember + ".members");

				// Removes only the first matching entry; if the name appears twice, one copy stays
				// in the list.
				memberlist.remove(player);
				
				getCustomConfig().set("clans." + gmember + ".members" , memberlist);
				
				// Setting the path to null deletes the key, so a later join sees the player as
				// having no guard.
				getCustomConfig().set("players." + player + ".member" , null);
				saveCustomConfig();
				sender.sendMessage(ChatColor.RED+ "You are no longer a guard");
				return true;
			}				
			
			//guard join
			if (args[0].equalsIgnoreCase("join")){
				
				// With the wrong argument count the usage text is sent, and control falls through
				// to the final return false.
				if (args.length != 2)
				{
					sender.sendMessage(ChatColor.RED+ "Incorrect usage. /guard join <guards>");	
				}
				
				if (args.length == 2){
					
						String gmember =  getCustomConfig().getString("players." + player + ".member");
						// Lower-cased so the clans.<guard> path and the stored member value match
						// the "order"/"chaos" checks in isGuard and the listener.
						String joinclan = args[1].toLowerCase();
						
						sender.sendMessage(ChatColor.RED + "[gmember] "+  gmember);

						// Only the values "order" and "chaos" block a join; a missing key or any
						// other stored value lets the player join.
						if ("order".equals(gmember) || "chaos".equals(gmember)) {
							sender.sendMessage(ChatColor.RED+ "You are already a part of a guard!");
							return true;
						}

						if (!args[1].equalsIgnoreCase ("chaos") && !args[1].equalsIgnoreCase ("order")) {
							sender.sendMessage(ChatColor.RED+ "Incorrect usage. /guard join <guards>");
							return true;
						}

						// Each guard charges its own cost. A cost of zero skips payment entirely.
						int cost = joinclan.equals("chaos") ? chaosCost : orderCost;
						// Both guards are charged through buyOrder; with chaosCost 50, joining
						// chaos withdraws 50 from the sender's account.
						if (cost != 0) // If cost initialised
						{
							if (!buyOrder(player, cost))
								{
								
								// A failed payment ends the command with no message sent from
								// here.
								return false;
								}
								sender.sendMessage(ChatColor.GREEN + "$" + cost +" " + "has been taken form your balance!");
						}
						
						List<String> clanMembers = getCustomConfig().getStringList("clans." + joinclan + ".members");
						clanMembers.add(player);
						getCustomConfig().set("clans." + joinclan + ".members", clanMembers);
						getCustomConfig().set("players." + player + ".member", joinclan);
						saveCustomConfig();
					
					sender.sendMessage(ChatColor.GREEN + "You have joined " + joinclan + " !" );
					return true;

				}
			}

			if(args[0].equalsIgnoreCase("members")){
				if (args.length == 1)
				{
					sender.sendMessage(ChatColor.RED + "Incorrect usage. /guard members <guard>");	
					return true;
				}
				else{
					// The guard name is used as typed, so "Chaos" does not find clans.chaos.
					if(getCustomConfig().get("clans." + args[1] + ".members") == null){
						sender.sendMessage(ChatColor.RED + "That guard does not exist.");
						return true;
					}
					
					sender.sendMessage(ChatColor.GOLD+ ".oOo.----------.["+ChatColor.YELLOW + args[1] + " Guard"+ChatColor.GOLD+"].----------.oOo." );
					List<String> members;
					members = getCustomConfig().getStringList("clans." + args[1] + ".members");
					
			        for ( String s : members )
			        {
			            sender.sendMessage(ChatColor.GREEN + s);
			        }
					return true;
				}
			}
			
			if(args[0].equalsIgnoreCase("chaos")){
							
				sender.sendMessage(ChatColor.GOLD+ ".oOo.----------.["+ChatColor.YELLOW+" CHAOS "+ChatColor.GOLD+"].----------.oOo." );
				List<String> members;
				members = getCustomConfig().getStringList("clans.chaos.members");
				
		        for ( String s : members )
		        {
		            sender.sendMessage(ChatColor.GREEN + s);
		        } 
				return true;
			}
			
			if(args[0].equalsIgnoreCase("order")){
				sender.sendMessage(ChatColor.GOLD+ ".oOo.----------.["+ChatColor.YELLOW+" ORDER"+ChatColor.GOLD+"].----------.oOo." );
				List<String> members;
				members = getCustomConfig().getStringList("clans.order.members");
				
		        for ( String s : members )
		        {
		            sender.sendMessage(ChatColor.GREEN + s);
		        } 
				return true;
			}
			
			//Guard help
			if(args[0].equalsIgnoreCase("help")){
				
				sender.sendMessage(ChatColor.GOLD+ ".oOo.----------.["+ChatColor.YELLOW+"Guard Wars"+ChatColor.GOLD+"].----------.oOo." );
				sender.sendMessage(ChatColor.GOLD+ ".oOo.----------.["+ChatColor.YELLOW+"Order | Chaos"+ChatColor.GOLD+"].----------.oOo." );
				sender.sendMessage(ChatColor.DARK_AQUA+"/guard player"+ChatColor.AQUA+" <player> " +ChatColor.GRAY+" : display guard of player");
				sender.sendMessage(ChatColor.DARK_AQUA+"/guard members"+ChatColor.AQUA+" <guard> " +ChatColor.GRAY+" : list guard members");
				sender.sendMessage(ChatColor.DARK_AQUA+"/guard join"+ChatColor.AQUA+" <guard> " +ChatColor.GRAY+" : join this guard");
				sender.sendMessage(ChatColor.DARK_AQUA+"/guard leave"+ChatColor.AQUA+" <guard> " +ChatColor.GRAY+" : leave this guard");
				sender.sendMessage(ChatColor.DARK_AQUA+"/guard help" +ChatColor.GRAY+" : this help menu");
				
				return true;
			}
						
			return false; 
		}
		return false; 
	}
	
 public boolean buyChaos(Player player, double price){
	 
	 // The balance must be strictly greater than the price: a balance of 100 against a price of
	 // 100 is refused.
	 if (economy == null || economy.getBalance(player.getName()) <= price)
	  return false;
	return economy.withdrawPlayer(player.getName(), price).transactionSuccess();
 }
 
 /**
  * Same rule as buyChaos but keyed by player name; onCommand uses it for both guards.
  */
 public boolean buyOrder(String player, double price){
	 
	 if (economy == null || economy.getBalance(player) <= price) 
	  return false;
	return economy.withdrawPlayer(player, price).transactionSuccess();
 }
	
    public void loadSettings(){
		FileInputStream fis = null;
		try {
			
			File file = new File(dataFolder + "/config.properties");
			// saveResource copies the bundled file only when none exists, so a user's edited file
			// is kept.
			if (!file.exists()){
				this.saveResource("config.properties", true);
			}
			p = new Properties();
			fis = new FileInputStream(file);
			p.load(fis);
			this.orderRank = this.loadValue("OrderRankMsg");
			this.chaosRank = this.loadValue("ChaosRankMsg");
			this.permission = this.loadValue("PermissionMessage");
			// A missing key makes loadValue return null, parseInt then throws, and the catch below
			// disables the plugin.
			GuardWars.orderCost = Integer.parseInt(this.loadValue("OrderCost"));
			GuardWars.chaosCost = Integer.parseInt(this.loadValue("ChaosCost"));
			GuardWars.orderPoints = Integer.parseInt(this.loadValue("PointsForOrder"));
			GuardWars.chaosPoints = Integer.parseInt(this.loadValue("PointsForChaos"));
			
		}catch(Exception e){
			logger.severe("[GuardWars] Failed to load! " + this.getDescription().getVersion());
			e.printStackTrace();
			pm.disablePlugin(plugin);
		}finally{
			// The empty catch absorbs any failure to close, including when the stream was never
			// opened.
			try{
				fis.close();
			}catch(Exception z){}
		}
	}
	
    /**
     * Returns true only for an order-versus-chaos pair in either direction; members of the same
     * guard, or anyone without a guard, give false.
     */
    public boolean isGuard(Player attacker, Player defender ){
			
			aGuard = getCustomConfig().getString("players." + attacker.getName() + ".member");
			dGuard = getCustomConfig().getString("players." + defender.getName() + ".member");
			fight = null;
			
			if ("order".equals(aGuard) && "chaos".equals(dGuard)){
				fight = "true";
			return true;
			}
			
			if ("chaos".equals(aGuard) && "order".equals(dGuard)){
				fight = "true";
			return true;
			}

		return false;
    }

    /**
     * Only logs a missing key and still returns null, leaving the caller to deal with it.
     */
    private String loadValue(String key){
    	if (!p.containsKey(key)){
    		logger.severe("Missing value for " + key + " in config file");
    		logger.severe("Please regenerate config file");
    	}
		return p.getProperty(key);
    }
	
    /**
     * Loads Data.yml from the data folder and uses the bundled data.yml, when present, as defaults
     * for paths the file lacks.
     */
    public void reloadCustomConfig() {
    	
        if (customConfigFile == null) {
        customConfigFile = new File(getDataFolder(), "Data.yml");
        }
       
        customConfig = YamlConfiguration.loadConfiguration(customConfigFile);
       
        // Look for defaults in the jar
        InputStream defConfigStream = this.getResource("data.yml");
        if (defConfigStream != null) {
            YamlConfiguration defConfig = YamlConfiguration.loadConfiguration(defConfigStream);
            customConfig.setDefaults(defConfig);
        }
        
    }
    
    /**
     * Lazy accessor; the first call loads the file and later calls return the same object, so all
     * edits share one in-memory copy until saveCustomConfig writes it.
     */
    public FileConfiguration getCustomConfig() {
    	
        if (customConfig == null) {
            reloadCustomConfig();
        }
    	return customConfig;
    }
    
    /**
     * Does nothing if the store was never loaded; a write error is logged instead of thrown.
     */
    public void saveCustomConfig() {
    	
        if (customConfig == null || customConfigFile == null) {
        return;
        }
        try {
            getCustomConfig().save(customConfigFile);
        } catch (IOException ex) {
            this.getLogger().log(Level.SEVERE, "Could not save config to " + customConfigFile, ex);
        }
        
        
    }

	/**
	 * Compares arg ignoring case against the top-level keys of Data.yml only, such as players or
	 * clans, not nested names.
	 */
	public boolean configContains(String arg) {

		boolean found = false;
		ArrayList<String> keys = new ArrayList<String>();
		
		keys.addAll(getCustomConfig().getKeys(false));
		for (int i = 0; i < keys.size(); i++) {
			if (keys.get(i).equalsIgnoreCase(arg)) {
				found = true;
			}
		}
		if (found) {
			return true;
		}
		return false;
	}
	
	public void sqlConnection(){
	
		// The database file lives in the plugin's data folder.
		this.sqlite = new SQLite(plugin.getLogger(), "GuardWars", "dbguards", plugin.getDataFolder().getAbsolutePath());

        try {
        this.sqlite.open();
        } catch (Exception e) {
       plugin.getLogger().info(e.getMessage());
        // Disabling here is what makes the isEnabled check in onEnable stop further setup.
        this.getPluginLoader().disablePlugin(plugin);
        return;
       }

	}
	
	
	public void sqlTableCheck(){
       // Creation and the sample row happen only when the table is absent, so they run once per
       // database.
       if(this.sqlite.checkTable("table_name"))
               return; //Table already exists
       
       
       this.sqlite.query("CREATE TABLE table_name (id INT PRIMARY KEY, pname VARCHAR(50),  gname VARCHAR(25));");
       this.sqlite.query("INSERT INTO table_name(pname, gname) VALUES('samplePlayer', 'order');");
       plugin.getLogger().info("table_name has been created");
        
        
	}
	
	
}
