/*
 * Holds a timed record for a point and level. It stamps the construction time and adds the shared
 * duration counter's value to get an expiry time and a halfway time. The ready flag starts false.
 */
package com.valledor;

public final class Countdown {
   public int level;
   public final Point owner;
   public final long expiresAt;
   public final long midpoint;
   public boolean ready = false;

   public Countdown(int level, Point owner) {
      this.level = level;
      this.owner = owner;
      long now = System.currentTimeMillis();
      ObfuscatedCounter duration = Chance.durationCounter;
      this.expiresAt = duration.getValue() + now;
      // Integer division halves the duration, so 9999 ms puts the midpoint 4999 ms after now.
      this.midpoint = now + duration.getValue() / 2;
   }
}
