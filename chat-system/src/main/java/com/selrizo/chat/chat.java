/*
 * Bukkit plugin entry class that loads chat-moderation settings from config.yml, registers a
 * PlayerListener built with this instance, and answers the /chat and /globalmute commands. The
 * public fields are shared state: the listener gets a reference to this plugin, and the command
 * handlers rewrite the same fields on reload, on blacklist edits and on mute toggles. onEnable
 * must run first, because it fills the limits and lists from the config before any command can use
 * them.
 */
package com.selrizo.chat;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

public class chat extends JavaPlugin {
	/**
	 * Server-wide mute switch, set only by /globalmute on or off, and reset to false on each
	 * enable.
	 */
	public boolean  globalmute = false;
	public PlayerListener   listener;
	/**
	 * Held as a CopyOnWriteArrayList, so iterating it stays consistent while /chat add or remove
	 * changes it.
	 */
	public List<String>     blacklistedWords; 
	public List<String>     blacklistedCommands;
	public int              maxCapsPercentage;
	public int              minLength;
	/**
	 * Timestamps keyed by string, initialised empty; nothing in this class reads or writes either
	 * cooldown map.
	 */
	public ConcurrentHashMap<String,Long>  chatCooldowns = new ConcurrentHashMap<String,Long>();
	public HashMap<String,Long>  commandCooldowns = new HashMap<String,Long>();
    public Logger logger = Logger.getLogger("Minecraft");
    

    @SuppressWarnings("unchecked")
    public void onEnable() {
    	// copyDefaults(true) lets getConfig fall back to the bundled defaults for any key the file
    	// on disk lacks, and saveDefaultConfig writes config.yml only when no file exists yet.
    	getConfig().options().copyDefaults(true);
    	saveDefaultConfig();
    	
    	listener = new PlayerListener(this);
		getServer().getPluginManager().registerEvents(listener, this);
		
		
		this.maxCapsPercentage = getConfig().getInt("max-caps-percentage");
		this.minLength = getConfig().getInt("min-message-length");
		// The config list is copied into a new CopyOnWriteArrayList, so later edits change this
		// copy until it is set back into the config.
		this.blacklistedWords = new CopyOnWriteArrayList<String>((List<String>) getConfig().getList("WordBlacklist"));
		this.blacklistedCommands = (List<String>) getConfig().getList("CommandBlacklist");
		
        PluginDescriptionFile pdfFile = this.getDescription();
        logger.info(pdfFile.getName() + " has been enabled.");		
    }
    public void onDisable() {
        PluginDescriptionFile pdfFile = this.getDescription();
        logger.info(pdfFile.getName() + " has been disabled.");
    }
    @SuppressWarnings("unchecked")
    public boolean onCommand( CommandSender sender, Command cmd, String label, String[] args ) {
		if ( cmd.getName().equalsIgnoreCase("chat") ) {
				if(sender instanceof Player){
					Player p = (Player) sender;

			if ( args.length == 0 ) {
				showHelp(p);
			}
			else if ( args.length > 0 ) {			
				if ( args[0].equalsIgnoreCase("reload") ) {
					if ( p.hasPermission("chat.reload") ) {
						// reloadConfig rereads the file, but the fields keep their old values
						// until they are reassigned on the next lines.
						reloadConfig();
						this.maxCapsPercentage = getConfig().getInt("max-caps-percentage");
						this.minLength = getConfig().getInt("min-message-length");
						this.blacklistedWords = new CopyOnWriteArrayList<String>((List<String>) getConfig().getList("WordBlacklist"));
						this.blacklistedCommands = (List<String>) getConfig().getList("CommandBlacklist");		
						// translateAlternateColorCodes turns '&' codes in the configured text into
						// section-sign colour codes; for example "&aDone" becomes green "Done".
						p.sendMessage("§7≤§cChat§7≥ " + ChatColor.RESET + ChatColor.translateAlternateColorCodes( "&".charAt(0), getConfig().getString("configReloaded")));
					}
					else {
						p.sendMessage("§7≤§cServer§7≥ " + ChatColor.RESET + ChatColor.translateAlternateColorCodes( "&".charAt(0), getConfig().getString("nopermissionmsg")));
					}
				}
				else if ( args[0].equalsIgnoreCase("cc") ) {
					if ( p.hasPermission("chat.cc") ) {
						// One hundred empty broadcast lines push earlier chat out of view in every
						// client's chat window before the notice is sent.
						for ( int i = 0; i < 100; i++ ) {
							Bukkit.broadcastMessage("");
						}
						Bukkit.broadcastMessage("§7≤§cChat§7≥ " + ChatColor.RESET + ChatColor.translateAlternateColorCodes( "&".charAt(0), getConfig().getString("chatCleaned")));
						return true;
					}
					else {
						p.sendMessage("§7≤§cServer§7≥ " + ChatColor.RESET + ChatColor.translateAlternateColorCodes( "&".charAt(0), getConfig().getString("nopermissionmsg")));
					}
				}
				else if ( args[0].equalsIgnoreCase("add") ) {
					if ( p.hasPermission("chat.add") ) {
						if ( args.length > 1 ) {
							// Words are lowercased before the check and the insert, so "Foo" and
							// "foo" are one entry, and "/chat add Foo" stores "foo".
							if ( !this.blacklistedWords.contains(args[1].toLowerCase()) ) {
								this.blacklistedWords.add(args[1].toLowerCase());
								// The edited list is written back under WordBlacklist and then
								// saveConfig persists it, so the word survives a reload or
								// restart.
								this.getConfig().set("WordBlacklist", this.blacklistedWords);
								// The %word placeholder in the configured message is replaced with
								// the lowercased word.
								p.sendMessage("§7≤§cChat§7≥ " + ChatColor.RESET + ChatColor.translateAlternateColorCodes( "&".charAt(0), getConfig().getString("wordAdded").replace("%word", args[1].toLowerCase())));
								this.saveConfig();
							}
							else {
								p.sendMessage("§7≤§cChat§7≥ " + ChatColor.RESET + ChatColor.translateAlternateColorCodes( "&".charAt(0), getConfig().getString("wordAlreadyInBlacklist")));
							}
						}
						else {
							showHelp(p);
						}
					}
					else {
						p.sendMessage("§7≤§cServer§7≥ " + ChatColor.RESET + ChatColor.translateAlternateColorCodes( "&".charAt(0), getConfig().getString("nopermissionmsg")));
					}
				}
				else if ( args[0].equalsIgnoreCase("remove") ) {
					if ( p.hasPermission("chat.remove") ) {
						if ( args.length > 1 ) {
							if ( this.blacklistedWords.contains(args[1].toLowerCase()) ) {				
								// remove(Object) deletes the first entry equal to the lowercased
								// word; the contains check above makes sure one exists.
								this.blacklistedWords.remove(args[1].toLowerCase());
								this.getConfig().set("WordBlacklist", this.blacklistedWords);
								p.sendMessage("§7≤§cChat§7≥ " + ChatColor.RESET + ChatColor.translateAlternateColorCodes( "&".charAt(0), getConfig().getString("wordRemoved").replace("%word", args[1].toLowerCase())));
								this.saveConfig();
							}
							else {
								p.sendMessage("§7≤§cChat§7≥ " + ChatColor.RESET + ChatColor.translateAlternateColorCodes( "&".charAt(0), getConfig().getString("wordNotInBlacklist")));
							}
						}
						else {
							showHelp(p);
						}
					}
					else {
						p.sendMessage("§7≤§cServer§7≥ " + ChatColor.RESET + ChatColor.translateAlternateColorCodes( "&".charAt(0), getConfig().getString("nopermissionmsg")));
					}
				}
				else 
					{
					showHelp(p);
				}		
			}
			else {
				showHelp(p);
			}
				}
				else {
					if ( args.length == 0 ) {
						showHelp(sender);
					} else if ( args[0].equalsIgnoreCase("reload") ) {
						reloadConfig();
						this.maxCapsPercentage = getConfig().getInt("max-caps-percentage");
						this.minLength = getConfig().getInt("min-message-length");
						this.blacklistedWords = new CopyOnWriteArrayList<String>((List<String>) getConfig().getList("WordBlacklist"));
						this.blacklistedCommands = (List<String>) getConfig().getList("CommandBlacklist");
						// The console reply has its colour codes removed, since stripColor drops
						// the codes that translateAlternateColorCodes just created.
						sender.sendMessage("[ChatSystem] " + ChatColor.stripColor(ChatColor.translateAlternateColorCodes( "&".charAt(0), getConfig().getString("configReloaded"))));
					} else if ( args[0].equalsIgnoreCase("cc") ) {
						for ( int i = 0; i < 100; i++ ) {
							Bukkit.broadcastMessage("");
						}
						Bukkit.broadcastMessage("§7≤§cChat§7≥ " + ChatColor.RESET + ChatColor.translateAlternateColorCodes( "&".charAt(0), getConfig().getString("chatCleaned")));
						return true;
					}
				}
			
				return true;
		}
		
		else if ( cmd.getName().equalsIgnoreCase("globalmute") ) {
			if(sender instanceof Player){
				Player p = (Player) sender;
				if ( args.length > 0 ) {				
					if ( args[0].equalsIgnoreCase("on") ) {
						// Both on and off need the same chat.globalmute permission; the new state
						// is broadcast to all players.
						if ( p.hasPermission("chat.globalmute") ) {
							this.globalmute = true;
							this.getServer().broadcastMessage("§7≤§cChat§7≥ " + ChatColor.RESET + ChatColor.translateAlternateColorCodes( "&".charAt(0), getConfig().getString("globalmuteOn")));
						}
						else {
							p.sendMessage("§7≤§cServer§7≥ " + ChatColor.RESET + ChatColor.translateAlternateColorCodes( "&".charAt(0), getConfig().getString("nopermissionmsg")));
						}
					}
					else if ( args[0].equalsIgnoreCase("off") ) {
						if ( p.hasPermission("chat.globalmute") ) {
							this.globalmute = false;
							this.getServer().broadcastMessage("§7≤§cChat§7≥ " + ChatColor.RESET + ChatColor.translateAlternateColorCodes( "&".charAt(0), getConfig().getString("globalmuteOff")));
						}
						else {
							p.sendMessage("§7≤§cServer§7≥ " + ChatColor.RESET + ChatColor.translateAlternateColorCodes( "&".charAt(0), getConfig().getString("nopermissionmsg")));
						}
					}
					else {
						showHelp(p);
					}
				}
				else {
					showHelp(p);
				}
			}else{
				// The console path toggles the mute without any permission check.
				if ( args.length > 0 ) {				
					if ( args[0].equalsIgnoreCase("on") ) {
							this.globalmute = true;
							this.getServer().broadcastMessage("§7≤§cChat§7≥ " + ChatColor.RESET + ChatColor.translateAlternateColorCodes( "&".charAt(0), getConfig().getString("globalmuteOn")));
						}
					
					else if ( args[0].equalsIgnoreCase("off") ) {
						this.globalmute = false;
						this.getServer().broadcastMessage("§7≤§cChat§7≥ " + ChatColor.RESET + ChatColor.translateAlternateColorCodes( "&".charAt(0), getConfig().getString("globalmuteOff")));
					}
					else {
						showHelp(sender);
					}
				}
				else {
					showHelp(sender);
				}
			}
			return true;
		}
		else if ( cmd.getName().equalsIgnoreCase("cc") ) {
			
		}	
			return false;
  }

   /**
    * Takes a CommandSender so the same help lines go to players and to the console; the text is
    * fixed and not read from the config.
    */
   public void showHelp(CommandSender p ) {
     p.sendMessage("§b■■■■■■■■■■§eChat-System§b■■■■■■■■■■");
     p.sendMessage("§6/§3chat reload : Reload the config");
     p.sendMessage("§6/§3chat cc : Clear the Chat");   
     p.sendMessage("§6/§3chat add §c<word>§3 : Add a word to the blacklist");
     p.sendMessage("§6/§3chat remove §c<word>§3 : Remove a word on the blacklist");
     p.sendMessage("§6/§3globalmute <on/off> : on/off Globalmute");
     p.sendMessage("§3ChatSystem by ExampleDev Version§6: 6.0");
     p.sendMessage("§b■■■■■■■■■■§eChat-System§b■■■■■■■■■■");
   }
  }
