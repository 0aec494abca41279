package com.valledor;

public final class EncounterPlacer {

   private final GameContext2 controllers;
   private final GameContext context;
   public final CommandRelay listeners = new CommandRelay();

   public EncounterPlacer(GameContext2 controllers, GameContext context) {
      this.controllers = controllers;
      this.context = context;
   }

   private boolean tryPlaceBreak(ZoneState zone, TileOverlay overlay, BattleGroup group, BreakPoint breakPoint, Point avoid) {
      if(breakPoint == null) {
         return false;
      } else {
         Point placement = findPlacement(zone, overlay, group.animator, breakPoint.size, avoid);
         if(placement == null) {
            return false;
         } else {
            if(this.context.save != null && this.context.save.inventory != null) {
               int count = this.context.save.inventory.getCount(breakPoint.condition.getText());
               if(breakPoint.strict && count > 0) {
                  return false;
               }
            }

            Encounter encounter;
            if (breakPoint.condition.getText().contains(Base64Utils.decode("g?a(`9|")) && this.context.save != null) {
               CounterStore inventory = this.context.save.inventory;
               String key = breakPoint.condition.getText().replace(MapEntity.decrypt("QfWqV`J"), Base64Utils.decode("'l'l\"`$h"));
               // Some conditions are counted under a dedicated key.
               if (breakPoint.condition.getText().contains(MapEntity.decrypt("QfWqV`J!\b")))
                  key = Base64Utils.decode("b)b)g%a->}i");
               else if (breakPoint.condition.getText().contains(MapEntity.decrypt("QfWqV`J!\u000b")))
                  key = Base64Utils.decode("b)b)g%a->ri");
               else if (breakPoint.condition.getText().contains(MapEntity.decrypt("QfWqV`J!\n")))
                  key = Base64Utils.decode("b)b)g%a->si");
               else if (breakPoint.condition.getText().contains(MapEntity.decrypt("QfWqV`J!\r")))
                  key = Base64Utils.decode("b)b)g%a-=zi");
               else if (breakPoint.condition.getText().contains(MapEntity.decrypt("QfWqV`J!\f")))
                  key = Base64Utils.decode("b)b)g%a->}v");
               else if (breakPoint.condition.getText().contains(MapEntity.decrypt("QfWqV`J!\u000f")))
                  key = Base64Utils.decode("b)b)g%a->rv");
               else if (breakPoint.condition.getText().contains(MapEntity.decrypt("QfWqV`J!\u000e")))
                  key = Base64Utils.decode("b)b)g%a->sv");
               else if (breakPoint.condition.getText().contains(MapEntity.decrypt("QfWqV`J!\u0001")))
                  key = Base64Utils.decode("b)b)g%a-=zv");
               else if (breakPoint.condition.getText().contains(MapEntity.decrypt("QfWqV`J!\0")))
                  key = Base64Utils.decode("b)b)g%a-=\u007fv");
               else if (breakPoint.condition.getText().contains(MapEntity.decrypt("QfWqV`J \t")))
                  key = Base64Utils.decode("b)b)g%a-=}v");
               else if (breakPoint.condition.getText().contains(MapEntity.decrypt("QfWqV`J \b")))
                  key = Base64Utils.decode("b)b)g%a-=rv");
               encounter = group.buildEncounter(placement, breakPoint, inventory.getExtraCount(key));
            } else if (breakPoint.condition.getText().contains(MapEntity.decrypt("J{P")) && breakPoint.condition.getText().contains(Base64Utils.decode("(`9|"))) {
               // With a save loaded, place only if the database knows the condition in some state.
               if (this.context.save != null && !this.context.save.database.isUnlocked(breakPoint.condition.getText()) && !this.context.save.database.isCompleted(breakPoint.condition.getText()) && !this.context.save.database.isSeen(breakPoint.condition.getText()) && !this.context.save.database.isBlocked(breakPoint.condition.getText())) {
                  return false;
               }
               encounter = group.buildEncounter(placement, breakPoint);
            } else {
               encounter = group.buildEncounter(placement, breakPoint);
            }

            this.listeners.onPress(zone, encounter);
            return true;
         }
      }
   }

   private boolean tryPlace(ZoneState zone, TileOverlay overlay, BattleGroup group, Point avoid) {
      BreakPoint breakPoint = group.findBreakPoint(this.context);
      return this.tryPlaceBreak(zone, overlay, group, breakPoint, avoid);
   }

   // Tries up to 100 random positions inside the animator's area.
   public static Point findPlacement(ZoneState zone, TileOverlay overlay, Animator area, GridSize size, Point avoid) {
      Animator candidate = new Animator(size);

      for(int attempt = 0; attempt < 100; ++attempt) {
         candidate.position.set(area.position.x + Chance.random.nextInt(area.size.width), area.position.y + Chance.random.nextInt(area.size.height));
         if(PlacementChecker.isValid(zone, overlay, candidate) && (avoid == null || !candidate.collidesWith(avoid))) {
            return candidate.position;
         }
      }

      return null;
   }

   public void placeAll(ZoneState zone, TileOverlay overlay) {
      BattleGroup[] groups;
      int count = (groups = zone.npcs).length;

      for(int i = 0; i < count; ++i) {
         BattleGroup group;
         if((group = groups[i]).isAvailable(false) && group.isEnabled()) {
            this.tryPlace(zone, overlay, group, this.context.save.database.startPoint);
         }
      }

   }

   public void placeEach(ZoneState zone, TileOverlay overlay) {
      boolean available = !zone.active;
      BattleGroup[] groups;
      int count = (groups = zone.npcs).length;

      for(int i = 0; i < count; ++i) {
         this.placeRepeatedly(zone, overlay, groups[i], available);
      }

   }

   public void placeRepeatedly(ZoneState zone, TileOverlay overlay, BattleGroup group, boolean available) {
      while(group.isAvailable(available) && this.tryPlace(zone, overlay, group, null)) {
         ;
      }

      this.controllers.forces.remove(group);
   }

   public void finish(ZoneState zone, Encounter encounter) {
      BattleGroup[] groups;
      int count = (groups = zone.npcs).length;

      for(int i = 0; i < count; ++i) {
         BattleGroup group = groups[i];
         group.applyTo(encounter);
      }

      this.listeners.onDrop(zone, encounter, encounter.animator);
   }

}
