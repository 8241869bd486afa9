// Stand-in for the Bukkit API's Entity: anything that can hit or be hit.
package org.bukkit.entity;

public interface Entity {
}
