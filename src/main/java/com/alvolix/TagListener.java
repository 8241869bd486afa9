/*
 * Listens for entity-on-entity damage and, when both sides are players, asks GuardWars.isGuard
 * which guards they belong to, then reads the attacker and defender guard names it stored. For an
 * order-versus-chaos pair it uncancels the event and broadcasts a notice; otherwise the event is
 * left as it is.
 */
package com.alvolix;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;

public class TagListener implements Listener{
	public static GuardWars plugin;
	
	public TagListener(GuardWars instance){
		plugin = instance;
	}
	
	/**
	 * HIGH priority runs after lower-priority handlers, so uncancelling here can override a cancel
	 * they set.
	 */
	@EventHandler(priority = EventPriority.HIGH)
	public void onEntityDamage (EntityDamageByEntityEvent event) {
		if(!(event.getEntity() instanceof Player)){return;}
		
		if (event.getDamager() instanceof Player){
			
			// The return value is ignored; the result is read from the fields this call has just
			// written.
			plugin.isGuard((Player) event.getDamager(), (Player) event.getEntity());
			
					if ("order".equals(plugin.aGuard) && "chaos".equals(plugin.dGuard)){
						event.setCancelled(false);
					Bukkit.getServer().broadcastMessage(ChatColor.GREEN + "GuardFight: true! ");
					}
					
					else if ("chaos".equals(plugin.aGuard) && "order".equals(plugin.dGuard)){
						event.setCancelled(false);
					Bukkit.getServer().broadcastMessage(ChatColor.GREEN+ "GuardFight: true! ");
					}
			
		}
		
	}
}
