/**
 * Runs one stage as a phase machine: phase 0 shows a title card, phase 1 plays a cutscene, phase 2
 * runs combat across the level's sections, and phase 3 scrolls the ending text and then the
 * credits. advanceStep walks the per-stage rows of stageStepTypes and stageStepParams to pick each
 * step's phase and duration, then moves on to the next stage, the game finish or the ending when a
 * row runs out. update dispatches on phase and render draws the matching screen, so the camera,
 * transition and shake fields link the two. Key events set bits in inputMask and releasedMask;
 * released bits are cleared only after a frame's logic has run, so a press released within the
 * same frame is still seen once.
 */
public final class StageScreen implements GameHost {
   /**
    * Indexed by Game.stageIndex and drawn centred below stageLabels on the phase 0 title card.
    */
   public static final String[] stageNames = new String[]{
      "Isla de Planasia", "Corredor del Destino", "Ciudad de Roma", "Drenaje Espantoso", "Drenaje Espantoso 2", "Coliseo de derramamiento\nde Sangre"
   };
   public static final String[] stageLabels = new String[]{"Etapa 1", "Etapa 2", "Etapa 3", "Etapa 4-1", "Etapa 4-2", "Etapa 5"};
   /**
    * Counts down once per update until it equals -shakeDuration. Positive values give a visible
    * offset. Values from 0 down to -shakeDuration are a rest gap, and new shakes start only when
    * the timer sits exactly at -shakeDuration.
    */
   public static byte shakeTimer = 0;
   /**
    * Magnitude passed to setShake as the offset multiplier; 0 means no movement.
    */
   public static byte shakeKind = 0;
   public static byte shakeX = 0;
   public static byte shakeY = 0;
   /**
    * Length of the rest gap after a shake, kept as a negative floor for shakeTimer.
    */
   public static byte shakeDuration = 0;
   /**
    * One row per stage; each entry is the phase for the step at that index (0 title, 1 cutscene, 2
    * combat), and the row length sets how many steps the stage has.
    */
   public byte[][] stageStepTypes = new byte[][]{{1, 0, 2}, {0, 2, 1, 2, 1}, {0, 2}, {0, 2, 1, 2, 1}, {0, 2}, {0, 2, 1, 2, 1}};
   /**
    * Parallel to stageStepTypes. For a cutscene step the entry is the cutscene id; for a combat
    * step it is the section at which combat hands over to the next step, with -1 meaning run to
    * the last section. Example, stage 1: title, combat stopping at section 2, cutscene 1, combat
    * to the end, cutscene 2.
    */
   public byte[][] stageStepParams = new byte[][]{{0, -1, -1}, {-1, 2, 1, -1, 2}, {-1, -1}, {-1, 3, 3, -1, 4}, {-1, -1}, {-1, 3, 5, -1, 6}};
   /**
    * Last argument to drawTileLayer for the back layer in cutscenes; the credits pass it plus 15.
    */
   public static int backLayerShift;
   public Game game;
   public int displayedScore;
   /**
    * Eases toward player.health by half the gap per frame, with rises capped at 10. Example:
    * health 100, shown 60 gives min(20,10), so 70 next frame.
    */
   public int displayedHealth;
   /**
    * Number of filled slots in actors; loops and the sort stop at this count.
    */
   public byte actorCount;
   /**
    * While positive, combat calls player.pushNeighbors each frame.
    */
   public byte extraCount;
   /**
    * Live enemies in the current section, as counted by countEnemies and raised by respawns; zero
    * opens the way to the next section line.
    */
   public byte enemyCount;
   public Enemy[] actors;
   public Enemy[] spareActors;
   public Enemy[] flagActors;
   public static Enemy[] sharedActors = new Enemy[2];
   public static Enemy player;
   public static Enemy boss;
   /**
    * Lowest value the combat camera target may take, equal to the current section's left edge.
    */
   public int cameraTop;
   /**
    * Highest camera x value, stageTarget minus the 240 pixel screen width, so the view never
    * passes the section line.
    */
   public int cameraFloor;
   /**
    * Left edge of the current section, placed 50 pixels behind the line that closed the previous
    * section.
    */
   public int previousStageTarget;
   /**
    * X line the player must get within 35 pixels of to leave the section, capped at levelW * 24 -
    * 50.
    */
   public int stageTarget;
   /**
    * spawnLeft and spawnRight sit 50 pixels outside the section edges; respawned minions are
    * placed half their span inside them.
    */
   public int spawnLeft;
   public int spawnRight;
   public int bandScrollX;
   public int cameraX;
   public int targetCameraX;
   public int cameraY;
   /**
    * Cycles 0 to 3 while the way on is open; the arrow image shows only at 2 and 3, so it blinks
    * two frames on and two off.
    */
   public byte arrowBlink;
   public boolean bossDefeated = false;
   public static int phase;
   public int stepIndex;
   /**
    * Meaning depends on phase: frame count for a title card, cutscene length, stop section for
    * combat, and page count (2) for the credits.
    */
   public int stepDuration;
   public int stepTick;
   /**
    * savedTick and resumeTick hold a cutscene pause: the tick stays at savedTick until a key
    * arrives, then jumps to resumeTick.
    */
   public int savedTick;
   public int resumeTick;
   /**
    * -1 runs the opening bars transition, 0 runs the step itself, and 1 runs the closing
    * transition before advanceStep.
    */
   public int subState;
   /**
    * Height in pixels of each black bar from drawTransition. Opening shrinks it from 160 to 0 in
    * 16 frames; closing grows it from 0 to 180 in 18 frames.
    */
   public int substateTick;
   /**
    * Set by render from drawCutScene each frame. A positive value asks for a hold that will skip
    * that many ticks on resume, 0 keeps the tick pinned, and -1 marks nothing pending.
    */
   public byte pendingJump;
   public boolean resumeArmed;
   /**
    * Bits held this frame: digit keys 0 to 9 map to bits 1 to 512, keys -1 to -5 to 1024 to 16384,
    * '*' to 32768 and '#' to 65536.
    */
   public static int inputMask;
   public static int releasedMask;
   /**
    * Snapshot of inputMask after the previous frame's releases were removed; isInputChanged
    * compares against it.
    */
   public static int prevInputMask;
   private BitmapFont hudFont;
   /**
    * Glyph widths matched by index to fontChars, so 'x' is 7 wide and '3' is 8; both arrays must
    * stay the same length.
    */
   private static final byte[] fontWidths = new byte[]{7, 7, 8, 9, 9, 8, 9, 8, 9, 8, 9};
   private static final char[] fontChars = "x1234567890".toCharArray();
   public String[] textLines = null;
   /**
    * Set when returning from pause so the first update after re-entry does nothing.
    */
   private boolean skipFrame;
   private final int lineHeight = GameData.font.glyphHeight;
   private final int lineGap = this.lineHeight / 2;
   /**
    * Thirteen line pitches; only used for the starting textOffsetY in resetStage, which the
    * credits setup then replaces.
    */
   private final int scrollRange = 13 * (this.lineHeight + this.lineGap);
   /**
    * Screen y of the first text line in the credits; lowered by one pixel per frame to scroll the
    * text upward.
    */
   private int textOffsetY;

   public StageScreen(Game game) {
      this.game = game;
   }

   /**
    * Prepares the screen for the current Game.gameState. 0 starts the stage fresh, 1 resumes from
    * pause by skipping one update, and 2 returns to state 0 and restarts the music.
    */
   public final void enterState() {
      this.skipFrame = false;
      switch(Game.gameState) {
         case 0:
            this.resetStage(Game.stageIndex);
            // Fills health only on the first entry, so later stages keep the health carried over
            // from the one before.
            if (!Game.playerReady) {
               player.health = Enemy.maxHealth[0];
               Game.playerReady = true;
            }
            break;
         case 1:
            this.skipFrame = true;
            break;
         case 2:
            Game.gameState = 0;
            Game.setTrack(Game.musicTrack, false);
      }

      // Rebuilds the ending text and rewinds its scroll when entered in phase 3 without resuming
      // from pause. This mirrors the setup advanceStep does after the final stage, but with
      // backLayerShift 45 instead of 34.
      if (phase == 3 && !this.skipFrame) {
         GameData.setupLevel(4, this);
         this.textLines = GameData.font.wrapText("After reading the will of Augustus Caesar, Agrippa dropped the will and left the City of Rome.\n\nTiberius remained as the new Caesar and nobody challenged him or the one would be sent to death.\n\nNobody knew what was said in the will. The rumour was that Augustus Caesar wanted Agrippa to be banished. Nobody was courageous to examine whether the will was true or not.  The only fact was this marked the beginning of the collapsing Roman Empire.\n\nThanks for Playing!".toCharArray(), 216);
         this.stepDuration = 2;
         backLayerShift = 45;
         this.cameraY = GameData.clipY;
         player.state = 1;
         player.frame = 0;
         player.frameCount = GameData.getFrameCount(9);
         player.frameTicks = GameData.getFrameDuration(9, player.frame);
         // 320 plus a line height puts the first line just below the 320 pixel screen, so it
         // scrolls up into view.
         this.textOffsetY = 320 + this.lineHeight;
         this.stepTick = 0;
      }

      this.displayedScore = Game.score;
   }

   /**
    * Counts actors that are not removed, are not the player, belong to Game.sectionIndex and have
    * species 8 or lower; higher species never block progress.
    */
   public final void countEnemies() {
      this.enemyCount = 0;

      for(int i = 0; i < this.actorCount; ++i) {
         Enemy actor;
         if (!(actor = this.actors[i]).removed && actor != player && actor.section == Game.sectionIndex && actor.species <= 8) {
            ++this.enemyCount;
         }
      }

   }

   public final void resetStage(int stage) {
      (new StringBuffer()).append("resetStage").append(stage).toString();
      // Clears any cutscene hold left over from the previous stage.
      this.pendingJump = -1;
      this.resumeArmed = false;
      this.game.clearInput();
      this.stepTick = 0;
      this.savedTick = 0;
      this.resumeTick = 0;
      // Starts at -1 because advanceStep at the end pre-increments it to step 0.
      this.stepIndex = -1;
      this.textOffsetY = (this.scrollRange + 320) / 2;
      GameData.setupLevel(stage, this);
      Game.sectionIndex = 0;
      this.displayedHealth = player.health;
      player.posX = 80;
      player.posY = 200;
      player.reset(this);
      player.setState((byte)0);
      this.countEnemies();
      this.bossDefeated = false;
      player.effectId = -1;
      // Section 0 bounds. Example: sectionLines[0] 500 and levelW 30 give stageTarget min(500,
      // 670) = 500, spawnRight 550 and cameraFloor 260, while spawnLeft is -20 and cameraTop is
      // 30.
      this.previousStageTarget = 30;
      this.stageTarget = GameData.minInt(GameData.sectionLines[0], GameData.levelW * 24 - 50);
      this.spawnLeft = this.previousStageTarget - 50;
      this.spawnRight = this.stageTarget + 50;
      this.cameraTop = this.previousStageTarget;
      this.cameraFloor = this.stageTarget - 240;
      // With player.posX 80, 80 - 120 is -40, raised to cameraTop 30, then capped at
      // GameData.clipX.
      this.targetCameraX = this.cameraX = GameData.minInt(GameData.maxInt(player.posX - 120, this.cameraTop), GameData.clipX);
      this.cameraY = GameData.clipY;
      this.arrowBlink = 0;
      shakeTimer = 0;
      shakeKind = 0;
      this.clearShake();
      // Loads step 0, which sets phase and starts the opening transition.
      this.advanceStep();
   }

   public final void clearInputState() {
      inputMask = 0;
      releasedMask = 0;
      prevInputMask = 0;
   }

   /**
    * gameState 1 makes enterState skip the first update when the screen comes back.
    */
   public final void pause() {
      Game.gameState = 1;
      this.game.setScene((byte)11);
   }

   public final void resume() {
      Game.setTrack(Game.musicTrack, false);
   }

   /**
    * Moves to the next step of the stage, or once the row is used up, to the next stage, the game
    * finish, or the ending credits. Each new step resets player state and shake, and starts with
    * subState -1 and 160 pixel bars.
    */
   public final void advanceStep() {
      player.setState((byte)0);
      shakeTimer = 0;
      shakeKind = 0;
      this.clearShake();
      ++this.stepIndex;
      this.arrowBlink = 0;
      if (this.stepIndex < this.stageStepTypes[Game.stageIndex].length) {
         phase = this.stageStepTypes[Game.stageIndex][this.stepIndex];
         this.subState = -1;
         this.substateTick = 160;
         this.stepTick = 0;
         switch(phase) {
            case 0:
               this.stepDuration = 20;
               break;
            case 1:
               // The cutscene id indexes GameData.trackLengths for its frame count, and selects
               // the camera start below.
               this.stepDuration = GameData.trackLengths[this.stageStepParams[Game.stageIndex][this.stepIndex]];
               switch(this.stageStepParams[Game.stageIndex][this.stepIndex]) {
                  case 0:
                     backLayerShift = 12;
                     break;
                  case 1:
                     this.bandScrollX = this.cameraX = 600;
                     backLayerShift = 12;
                     break;
                  case 2:
                     backLayerShift = 12;
                     break;
                  case 3:
                     this.cameraX = GameData.clipX - 500;
                     backLayerShift = 12;
                     break;
                  case 4:
                     backLayerShift = 12;
                     break;
                  case 5:
                     this.cameraX = GameData.clipX - 500;
                     backLayerShift = 12;
                     break;
                  case 6:
                     // Starts far enough left that the 6 pixel pan updateRunning runs after tick
                     // 87 ends near clipX whatever the cutscene's length.
                     this.cameraX = GameData.clipX - (this.stepDuration - 80) * 6;
                     backLayerShift = 12;
               }

               Game.setTrack(Game.musicTrack, false);
               break;
            case 2:
               // Stage music: stages 0 and 2 use track 1, stage 1 track 2, stages 3 and 4 track 3,
               // and stage 5 track 4.
               switch(Game.stageIndex) {
                  case 0:
                     Game.musicTrack = 1;
                     break;
                  case 1:
                     Game.musicTrack = 2;
                     break;
                  case 2:
                     Game.musicTrack = 1;
                     break;
                  case 3:
                     Game.musicTrack = 3;
                     break;
                  case 4:
                     Game.musicTrack = 3;
                     break;
                  case 5:
                     Game.musicTrack = 4;
               }

               Game.setTrack(Game.musicTrack, false);
               // For combat the step's parameter becomes the stop section that updateCombat
               // compares with Game.sectionIndex.
               this.stepDuration = this.stageStepParams[Game.stageIndex][this.stepIndex];
               // Entering combat after a mid-stage cutscene: updateCombat has already advanced
               // sectionIndex, so the player is placed on the old line and bounds are rebuilt for
               // the new section.
               if (Game.sectionIndex != 0) {
                  player.posX = this.stageTarget;
                  player.posY = 200;
                  this.previousStageTarget = this.stageTarget - 50;
                  this.stageTarget = GameData.minInt(GameData.sectionLines[Game.sectionIndex], GameData.levelW * 24 - 50);
                  this.spawnLeft = this.previousStageTarget - 50;
                  this.spawnRight = this.stageTarget + 50;
                  this.cameraTop = this.previousStageTarget;
                  this.cameraFloor = this.stageTarget - 240;
                  this.countEnemies();
                  // Facing 4 keeps the player 80 pixels from the left edge, otherwise 160, clamped
                  // between cameraTop and cameraFloor.
                  if (player.facing == 4) {
                     this.targetCameraX = GameData.minInt(GameData.maxInt(player.posX - 80, this.cameraTop), this.cameraFloor);
                  } else {
                     this.targetCameraX = GameData.minInt(GameData.maxInt(player.posX - 160, this.cameraTop), this.cameraFloor);
                  }
               }

               // Snaps the camera instead of easing; in section 0 the target is the one resetStage
               // computed.
               this.cameraX = this.targetCameraX;
         }

         // Only species 0 sees cutscenes; for other species each cutscene step is skipped by
         // recursing.
         if (player.species != 0 && phase == 1) {
            this.advanceStep();
         }
      } else if (Game.stageIndex < 5) {
         ++Game.stageIndex;
         switch(Game.stageIndex) {
            case 0:
               Game.musicTrack = 1;
               break;
            case 1:
               Game.musicTrack = 2;
               break;
            case 2:
               Game.musicTrack = 1;
               break;
            case 3:
               Game.musicTrack = 3;
               break;
            case 4:
               Game.musicTrack = 3;
               break;
            case 5:
               Game.musicTrack = 4;
         }

         Game.gameState = 0;
         this.game.setScene((byte)1);
         MenuScreen.scriptIndex = 3;
         this.game.setScene(MenuScreen.sceneScripts[MenuScreen.scriptSet][MenuScreen.scriptIndex]);
      } else if (player.species != 0) {
         if (Game.score > 9999999) {
            Game.score = 9999999;
         }

         this.game.finishGame();
      } else {
         // Species 0 gets the ending: the stage is reloaded, then level 4 supplies the backdrop.
         this.resetStage(Game.stageIndex);
         GameData.setupLevel(4, this);
         this.textLines = GameData.font.wrapText("After reading the will of Augustus Caesar, Agrippa dropped the will and left the City of Rome.\n\nTiberius remained as the new Caesar and nobody challenged him or the one would be sent to death.\n\nNobody knew what was said in the will. The rumour was that Augustus Caesar wanted Agrippa to be banished. Nobody was courageous to examine whether the will was true or not.  The only fact was this marked the beginning of the collapsing Roman Empire.\n\nThanks for Playing!".toCharArray(), 216);
         this.stepDuration = 2;
         backLayerShift = 34;
         this.cameraY = GameData.clipY;
         player.state = 1;
         player.frame = 0;
         player.frameCount = GameData.getFrameCount(9);
         player.frameTicks = GameData.getFrameDuration(9, player.frame);
         this.textOffsetY = 320 + this.lineHeight;
         this.stepTick = 0;
         // Set after resetStage because its advanceStep call leaves phase at step 0's type.
         phase = 3;
         Game.musicTrack = 5;
         Game.setTrack(Game.musicTrack, false);
      }

   }

   /**
    * Title card timer; compares with equality, so stepDuration must be at least 1.
    */
   public final void tickStep() {
      if (++this.stepTick == this.stepDuration) {
         this.advanceStep();
      }

   }

   /**
    * Cutscene logic for the current subState: opening bars, tick advance with holds and camera
    * paths, then closing bars.
    */
   public final void updateRunning() {
      switch(this.subState) {
         case -1:
            // Cutscene text uses spacing 0; the closing branch restores -1.
            GameData.font.letterSpacing = 0;
            this.substateTick -= 10;
            if (this.substateTick <= 0) {
               this.subState = 0;
               this.substateTick = 0;
            }
            break;
         case 0:
            // Resume needs an armed hold and a held key whose bits differ from last frame.
            if (this.resumeArmed && inputMask != 0 && (prevInputMask ^ inputMask) != 0) {
               this.pendingJump = -1;
               this.resumeArmed = false;
               this.stepTick = this.resumeTick;
               this.savedTick = 0;
               this.resumeTick = 0;
               if (this.stageStepParams[Game.stageIndex][this.stepIndex] == 1 && this.stepTick <= 30) {
                  // Folds cutscene 1's camera back into its 96 pixel loop from 600. Example:
                  // cameraX 700 gives (700 - 216) % 96 = 4, so 604.
                  this.cameraX = 600 + (this.cameraX - 216) % 96;
               }
            }

            // Starts a hold. Example: tick 40 and pendingJump 25 give savedTick 40, resumeTick 65.
            if (this.pendingJump > 0) {
               this.savedTick = this.stepTick;
               this.resumeTick = this.stepTick + this.pendingJump;
               this.resumeArmed = true;
               this.pendingJump = -1;
            }

            // While held the tick stays pinned, and cutscene 1 keeps scrolling 6 pixels a frame
            // before tick 56.
            if (this.pendingJump == 0) {
               this.stepTick = this.savedTick;
               if (this.stageStepParams[Game.stageIndex][this.stepIndex] == 1 && this.stepTick < 56) {
                  this.cameraX += 6;
               }
               break;
            }

            ++this.stepTick;
            // The last tick is held at stepDuration - 1 while the closing bars run.
            if (this.stepTick == this.stepDuration) {
               this.stepTick = this.stepDuration - 1;
               this.subState = 1;
               this.substateTick = 0;
            }

            switch(this.stageStepParams[Game.stageIndex][this.stepIndex]) {
               case 0:
                  if (this.stepTick < 23) {
                     this.cameraX += 6;
                  }
               default:
                  break;
               case 1:
                  if (this.stepTick < 55) {
                     this.cameraX += 6;
                     this.bandScrollX += 6;
                  }

                  // Wraps 696 back to 600 so the 96 pixel loop repeats until tick 30.
                  if (this.stepTick < 30 && this.cameraX >= 696) {
                     this.cameraX = 600;
                  }
                  break;
               case 3:
                  if (this.stepTick < 16) {
                     this.cameraX += 6;
                  } else if (this.stepTick >= 49 && this.stepTick < 49 + 17) {
                     this.cameraX += 23;
                  }
                  break;
               case 4:
                  // Cutscene 4 shake schedule: an 11 frame kind 1 rumble, restarted each time it
                  // runs out, up to tick 38 and from tick 173. Short kind 2 jolts come at ticks
                  // 90, 94 and 98, and other ticks stop shaking.
                  if (this.stepTick <= 38 || this.stepTick >= 135 + 38) {
                     if (shakeTimer == -shakeDuration) {
                        shakeTimer = 11;
                        shakeKind = 1;
                        shakeDuration = 0;
                     }
                     break;
                  }

                  if (this.stepTick == 52 + 38 || this.stepTick == 56 + 38 || this.stepTick == 60 + 38) {
                     if (shakeTimer == -shakeDuration) {
                        shakeTimer = 3;
                        shakeKind = 2;
                        shakeDuration = 0;
                     }
                     break;
                  }

                  shakeTimer = 0;
                  shakeKind = 0;
                  this.clearShake();
                  break;
               case 5:
                  shakeTimer = 0;
                  shakeKind = 0;
                  this.clearShake();
                  if (this.stepTick < 23) {
                     this.cameraX += 9;
                  }
                  break;
               case 6:
                  shakeTimer = 0;
                  shakeKind = 0;
                  this.clearShake();
                  if (this.stepTick > 87) {
                     this.cameraX += 6;
                  }
            }
            break;
         case 1:
            // Bars grow 10 a frame and reach 180 after 18 frames, then the next step loads.
            this.substateTick += 10;
            if (this.substateTick >= 180) {
               GameData.font.letterSpacing = -1;
               this.advanceStep();
            }
         default:
            break;
      }

   }

   /**
    * Combat logic: opening bars, then actor updates, boss and respawn handling, lives, section
    * progress, camera and HUD easing, then closing bars.
    */
   public final void updateCombat() {
      switch(this.subState) {
         case -1:
            this.substateTick -= 10;
            if (this.substateTick <= 0) {
               this.substateTick = 0;
               this.subState = 0;
               // Control returns only after the bars have fully opened, with an 18 frame cooldown
               // and facing 4.
               player.playing = true;
               player.cooldown = 18;
               player.setState((byte)0);
               player.setFacing((byte)4);
            }
            break;
         case 0:
            byte section = Game.sectionIndex;

            Enemy actor;
            for(int i = 0; i < this.actorCount; ++i) {
               // Actors in later sections stay frozen until the player reaches them.
               if ((actor = this.actors[i]).section <= section) {
                  actor.update(this);
               }
            }

            if (boss != null && boss.section == section && !this.bossDefeated) {
               // Once the boss drops to 0 health, player control stops and every non-player actor
               // below species 9 starts its charge.
               if (boss.health <= 0) {
                  this.bossDefeated = true;
                  player.charging = true;
                  player.playing = false;

                  for(int i = 0; i < this.actorCount; ++i) {
                     if ((actor = this.actors[i]) != player && actor.species < 9) {
                        actor.startCharge(this);
                     }
                  }
               } else {
                  // respawn defeated minions while the boss is still alive
                  for(int i = 0; i < this.actorCount; ++i) {
                     if ((actor = this.actors[i]).section == section && actor != player && actor != boss && actor.species <= 5 && actor.removed) {
                        ++this.enemyCount;
                        actor.done = false;
                        actor.removed = false;
                        actor.health = Enemy.maxHealth[actor.species];
                        actor.setState((byte)0);
                        // Half the actor's width in pixels. Example: tileSpan 2 gives 24, so with
                        // spawnRight 550 it appears at 526.
                        int halfSpan = GameData.tileSpan[actor.typeId] * 24 >> 1;
                        actor.posX = Game.randomInt(2) == 0 ? this.spawnLeft + halfSpan : this.spawnRight - halfSpan;
                     }
                  }
               }
            }

            if (!this.bossDefeated) {
               // Attacks between the player and nearby actors stop once the boss is beaten.
               player.attackNeighbors(this);
            }

            // The 2 point penalty applies only in states 0, 1, 2 or 9; in other states the flag
            // stays set until one of those is reached.
            if (player.killedByPlayer && (player.state == 0 || player.state == 1 || player.state == 2 || player.state == 9)) {
               player.health -= 2;
               player.killedByPlayer = false;
            }

            if (this.extraCount > 0) {
               player.pushNeighbors(this);
            }

            if (player.removed) {
               // A spare life restores the player at full health and puts every other reached
               // actor into state 12; with none left the game goes to scene 16.
               if (Game.lives > 0) {
                  --Game.lives;
                  player.reset(this);
                  player.health = Enemy.maxHealth[0];

                  for(int i = 0; i < this.actorCount; ++i) {
                     Enemy other;
                     if (player != (other = this.actors[i]) && other.section <= section) {
                        other.setState((byte)12);
                     }
                  }
               } else {
                  Game.gameState = 1;
                  this.game.setScene((byte)16);
               }
            } else if (this.enemyCount == 0) {
               if (section < GameData.numSections - 1) {
                  if (this.stepDuration != -1 && section == this.stepDuration) {
                     if (this.stageTarget - player.posX < 35) {
                        player.playing = false;
                        this.substateTick = 0;
                        this.subState = 1;
                        this.arrowBlink = 0;
                     } else {
                        this.arrowBlink = (byte)((this.arrowBlink + 1) % 4);
                     }
                  } else if (this.stageTarget - player.posX < 35) {
                     ++Game.sectionIndex;
                     this.previousStageTarget = this.stageTarget - 50;
                     this.stageTarget = GameData.minInt(GameData.sectionLines[Game.sectionIndex], GameData.levelW * 24 - 50);
                     this.spawnLeft = this.previousStageTarget - 50;
                     this.spawnRight = this.stageTarget + 50;
                     this.cameraTop = this.previousStageTarget;
                     this.cameraFloor = this.stageTarget - 240;
                     this.countEnemies();
                     this.arrowBlink = 0;
                  } else {
                     this.arrowBlink = (byte)((this.arrowBlink + 1) % 4);
                  }
               } else if (Game.stageIndex != 1 && Game.stageIndex != 3 && Game.stageIndex != 5) {
                  if (this.stageTarget - player.posX < 35) {
                     player.playing = false;
                     this.substateTick = 0;
                     this.subState = 1;
                     this.arrowBlink = 0;
                  } else {
                     this.arrowBlink = (byte)((this.arrowBlink + 1) % 4);
                  }
               } else {
                  player.playing = false;
                  this.substateTick = 0;
                  this.subState = 1;
                  this.arrowBlink = 0;
               }
            }

            // One pass per frame, so the draw order by posY settles over several frames; a count
            // of -1 with no actors does nothing.
            this.sortActors(this.actors, this.actorCount - 1);
            if (player.facing == 4) {
               this.targetCameraX = GameData.minInt(GameData.maxInt(player.posX - 80, this.cameraTop), this.cameraFloor);
            } else {
               this.targetCameraX = GameData.minInt(GameData.maxInt(player.posX - 160, this.cameraTop), this.cameraFloor);
            }

            // Moves a quarter of the gap per frame. Example: target 200, camera 120 gives 140.
            // Gaps under 4 never close because of integer division.
            this.cameraX += (this.targetCameraX - this.cameraX) / 4;
            // Caps at seven digits to match the zero-padded HUD score.
            if (Game.score > 9999999) {
               Game.score = 9999999;
            }

            // Equivalent to copying Game.score, so the counter does not roll.
            this.displayedScore += Game.score - this.displayedScore + 0;
            this.displayedHealth += GameData.minInt((player.health - this.displayedHealth) / 2, 10);
            // Stage index 4 keeps a random rumble going: when the last shake and its rest have run
            // out, a new kind 2 shake starts with 20 plus randomInt(20) frames of shaking and of
            // rest.
            if (shakeTimer == -shakeDuration && Game.stageIndex == 4) {
               shakeTimer = (byte)(20 + Game.randomInt(20));
               shakeKind = 2;
               shakeDuration = (byte)(20 + Game.randomInt(20));
            }
            break;
         case 1:
            this.substateTick += 10;
            if (this.substateTick >= 180) {
               if (player.removed && Game.lives == 0) {
                  this.game.setScene((byte)16);
                  return;
               }

               // Reaching the stop section advances sectionIndex before advanceStep, so a later
               // combat step rebuilds bounds for the new section.
               if (this.enemyCount == 0 && Game.sectionIndex < GameData.numSections - 1 && this.stepDuration != -1 && Game.sectionIndex == this.stepDuration) {
                  ++Game.sectionIndex;
                  this.advanceStep();
                  return;
               }

               this.advanceStep();
            }
         default:
            break;
      }

   }

   /**
    * Two text pages: stepTick counts pages, and reaching stepDuration ends the level and finishes
    * the game.
    */
   public final void updateCredits() {
      if (this.stepTick >= this.stepDuration) {
         this.game.endLevel();
         this.game.finishGame();
      }

      if (player.frameTicks > 0) {
         --player.frameTicks;
      }

      if (player.frameTicks <= 0) {
         player.frame = (player.frame + 1) % player.frameCount;
         player.frameTicks = GameData.getFrameDuration(9, player.frame);
      }

      int textBottom;
      // Flips the page when the text bottom has risen to 210 minus a line height, or when key
      // 16384 or 32 is newly pressed this frame.
      if ((textBottom = this.textOffsetY + this.textLines.length * (this.lineHeight + this.lineGap)) <= 210 - this.lineHeight || this.isInputDown(16384) && this.isInputChanged(16384) || this.isInputDown(32) && this.isInputChanged(32)) {
         ++this.stepTick;
         this.textOffsetY = 320 + this.lineHeight;
         this.textLines = GameData.font.wrapText("Editado & Desarrollado:\nEstudio Ejemplo\n\nDesarrolladores del Juego:\nAlex Doe\nBen Roe\nCarl Poe\n\nDiseño Grafico:\nDan\nEve Moe\nFay Loe\n\nMusica:\nGus Hoe\n\nGuion:\nIda Koe\n\n\n\nGracias por jugar.\nEstudio Ejemplo (c) 2007.".toCharArray(), 216);
      } else if (this.stepTick != 1 || textBottom >= 210 - this.lineHeight + 100) {
         --this.textOffsetY;
         if (this.isInputDown(2048)) {
            this.textOffsetY -= 3;
         }
      }

      this.cameraX += 3;
      // The backdrop pans 3 pixels a frame and wraps at 288, twelve 24 pixel tiles.
      if (this.cameraX >= 288) {
         this.cameraX = 0;
         this.cameraY = GameData.clipY;
      }

   }

   /**
    * Per-frame driver. It applies last frame's shake, dispatches on phase, counts the shake timer
    * down and then closes the input frame; nothing runs on the frame after a resume.
    */
   public final void update() {
      if (this.skipFrame) {
         this.skipFrame = false;
      } else {
         // Uses the timer left by the previous frame, so offsets lag the logic by one update.
         this.setShake(shakeTimer, shakeKind);
         if (shakeTimer <= 0) {
            this.clearShake();
         }

         if (Game.gameState == 1) {
            this.game.setScene((byte)11);
         } else {
            switch(phase) {
               case 0:
                  this.tickStep();
                  break;
               case 1:
                  this.updateRunning();
                  break;
               case 2:
                  this.updateCombat();
                  break;
               case 3:
                  this.updateCredits();
            }

            // Stops at -shakeDuration, which is the value the restart checks wait for.
            if (shakeTimer > -shakeDuration) {
               --shakeTimer;
            }

            // Vibrates when the timer ends in 8. Example: a timer of 11 vibrates once, at 8.
            if (shakeTimer > 0 && shakeTimer % 10 == 8) {
               SoundManager.vibrate();
            }

            Game.endFrame();
            // Releases are removed before the snapshot, so a key released this frame shows as a
            // change next frame.
            this.endInputFrame();
            prevInputMask = inputMask;
         }
      }
   }

   // single bubble pass ordering actors by their vertical position
   private void sortActors(Enemy[] list, int count) {
      for(int i = 0; i < count; ++i) {
         if (list[i].posY > list[i + 1].posY) {
            Enemy tmp = list[i];
            list[i] = list[i + 1];
            list[i + 1] = tmp;
         }
      }

   }

   /**
    * Two black bars each substateTick high, from the top and bottom; at 160 they meet across the
    * 320 pixel screen.
    */
   public final void drawTransition(SpriteRenderer gfx) {
      if (this.substateTick > 0) {
         gfx.setColorValue(0);
         gfx.fillRect(-20, -20, 280, this.substateTick + 20);
         gfx.fillRect(-20, 320 - this.substateTick, 280, this.substateTick + 20);
      }

   }

   public final void drawTitleBars(SpriteRenderer gfx) {
      gfx.setClip(0, 0, 240, 320);
      gfx.setColorValue(0);
      // Top HUD band reaching y 55 and bottom band from y 287, drawn over the playfield.
      gfx.fillRect(-20, -20, 280, 75);
      gfx.fillRect(-20, 287, 280, 53);
   }

   public final void render(SpriteRenderer gfx) {
      gfx.setColorValue(0);
      gfx.fillRect(0, 0, 240, 320);
      // The HUD font is rebuilt each frame from the digit and 'x' glyph tables.
      this.hudFont = new BitmapFont((short)7, fontWidths, (byte)8, fontChars);
      this.hudFont.letterSpacing = -1;
      int bossIndex = 0;
      switch(phase) {
         case 0:
            gfx.setColorValue(0);
            gfx.fillRect(0, 0, 240, 320);
            GameData.font.drawStringAligned(gfx, 120, 160 - this.lineHeight, stageLabels[Game.stageIndex], (byte)1);
            GameData.font.drawStringAligned(gfx, 120, 160 + this.lineGap, stageNames[Game.stageIndex], (byte)1);
            return;
         case 1: {
            // Tile origin: backs up to three tiles left so drawing starts off screen. Example:
            // cameraX 100 gives column 4, offset 4, then column 1, offset 76; cameraX 30 stops at
            // column 0, offset 30.
            int col = this.cameraX / 24;
            int offsetX = this.cameraX % 24;

            for(int n = 0; n < 3 && col > 0; ++n) {
               --col;
               offsetX += 24;
            }

            int row = this.cameraY / 24;
            int offsetY = this.cameraY % 24 - 60;

            for(int n = 0; n < 3 && row > 0; ++n) {
               --row;
               offsetY += 24;
            }

            if (Game.stageIndex == 1) {
               GameData.drawScrollingBands(gfx, 117, this.bandScrollX, -750);
            } else {
               GameData.drawCloudRow(3, gfx, this.cameraX, -650);
            }

            GameData.drawTileLayer(gfx, GameData.backLayer, col, row, offsetX, offsetY, backLayerShift);
            gfx.setColorValue(0);
            // Cutscene 4 letterbox bars follow the shake and the bottom bar tracks substateTick;
            // ticks 64 to 118 blank the whole screen.
            if (this.stageStepParams[Game.stageIndex][this.stepIndex] == 4 && (this.stepTick <= 53 || this.stepTick >= 125)) {
               gfx.fillRect(-20 + shakeX, -20 + shakeY, 280, 67);
               gfx.fillRect(-20 + shakeX, 320 - this.substateTick + shakeY, 280, 67);
            } else if (this.stageStepParams[Game.stageIndex][this.stepIndex] == 4 && this.stepTick >= 64 && this.stepTick <= 118) {
               gfx.fillRect(-20, -20, 280, 360);
            }

            // The return value feeds the hold logic in updateRunning, so cutscene holds rely on
            // render running between updates.
            this.pendingJump = GameData.drawCutScene(gfx, this.stageStepParams[Game.stageIndex][this.stepIndex], this.stepTick, shakeX, 15 + shakeY, false);
            gfx.setColorValue(0);
            // Cutscene 3 hides the bottom strip until tick 90.
            if (this.stageStepParams[Game.stageIndex][this.stepIndex] == 3 && this.stepTick < 90) {
               gfx.fillRect(0, 273, 240, 47);
            }

            this.drawTransition(gfx);
            return;
         }
         case 2: {
            int col = this.cameraX / 24;
            int offsetX = this.cameraX % 24;

            for(int n = 0; n < 3 && col > 0; ++n) {
               --col;
               offsetX += 24;
            }

            int row = this.cameraY / 24;
            int offsetY = this.cameraY % 24 - 60;

            for(int n = 0; n < 3 && row > 0; ++n) {
               --row;
               offsetY += 24;
            }

            if (GameData.tileCursor != -1) {
               gfx.setColorValue(-2959184);
               gfx.fillRect(-20, -20, 280, 360);
               GameData.drawCloudRow(3, gfx, this.cameraX, -500);
            }

            switch(Game.stageIndex) {
               case 0:
               case 3:
               case 4:
               case 5:
                  gfx.setColorValue(-1122404);
                  gfx.fillRect(0, 160, 240, 160);
                  break;
               case 1:
               case 2:
                  gfx.setColorValue(-1251645);
                  gfx.fillRect(0, 160, 240, 160);
            }

            GameData.drawTileLayer(gfx, GameData.backLayer, col, row, offsetX, offsetY, 0);

            int farX;
            // Drawn in the order sortActors left. Species 6 to 8 get no small health bar; the last
            // such actor's slot is kept for the boss bar.
            for(int n = 0; n < this.actorCount; ++n) {
               Enemy actor;
               (actor = this.actors[n]).draw(gfx, this.cameraX, this.cameraY);
               if (actor != player) {
                  if (actor.species != 6 && actor.species != 7 && actor.species != 8) {
                     actor.drawHealthBar(gfx, this.cameraX, this.cameraY, 30);
                  } else {
                     bossIndex = n;
                  }
               }
            }

            // foreground layer scrolls faster than the camera
            if ((farX = this.cameraX * 5 / 4) > (GameData.levelW - 12) * 24) {
               // Wraps back 384 pixels, 16 tiles. Example: levelW 40 gives a limit of 672, so
               // cameraX 560 gives farX 700 and then 316.
               farX -= 384;
            }

            int farCol = farX / 24;
            int farOffsetX = farX % 24;

            for(int n = 0; n < 3 && farCol > 0; ++n) {
               --farCol;
               farOffsetX += 24;
            }

            GameData.drawTileLayer(gfx, GameData.frontLayer, farCol, row, farOffsetX, offsetY, 0);
            player.drawIndicator(gfx, this.cameraX, this.cameraY);
            if (boss != null && !this.bossDefeated) {
               boss.drawHoverMarker(gfx, this.cameraX, this.cameraY);
            }

            this.drawTitleBars(gfx);
            this.drawHealth(gfx);
            // bossIndex defaults to 0, so with no species 6 to 8 actor, slot 0 is checked and
            // draws nothing unless it qualifies.
            if (this.actors[bossIndex].species == 6 || this.actors[bossIndex].species == 7 || this.actors[bossIndex].species == 8) {
               this.actors[bossIndex].drawBossBar(gfx);
            }

            this.hudFont.drawString(gfx, 80, 32, (new StringBuffer()).append("x ").append(Game.lives).toString());

            String scoreText;
            // Left-pads with zeros to seven digits. Example: 4520 becomes 0004520.
            for(scoreText = (new StringBuffer()).append("").append(this.displayedScore).toString(); scoreText.length() < 7; scoreText = (new StringBuffer()).append("0").append(scoreText).toString()) {
            }

            this.hudFont.drawStringAligned(gfx, 235, 25, scoreText, (byte)2);
            if (this.arrowBlink > 1) {
               gfx.drawImage(67, 240 - GameData.imageWidths[67] - 5, 65);
            }

            this.drawTransition(gfx);
            return;
         }
         case 3: {
            gfx.setColorValue(0);
            gfx.fillRect(0, 0, 240, 320);
            int col = this.cameraX / 24;
            int offsetX = this.cameraX % 24;

            for(int n = 0; n < 3 && col > 0; ++n) {
               --col;
               offsetX += 24;
            }

            int row = this.cameraY / 24;
            int offsetY = this.cameraY % 24 - 60;

            for(int n = 0; n < 3 && row > 0; ++n) {
               --row;
               offsetY += 24;
            }

            GameData.drawTileLayer(gfx, GameData.backLayer, col, row, offsetX, offsetY, backLayerShift + 15);
            GameData.drawFrameAt(gfx, 9, player.frame, 60, 150, 0);
            gfx.setColorValue(0);
            gfx.fillRect(0, 200, 240, 160);

            // Lines are drawn only below y 210, and drawing stops after the first line past 310.
            for(int line = 0; line < this.textLines.length; ++line) {
               int lineY;
               if ((lineY = this.textOffsetY + line * (this.lineHeight + this.lineGap)) > 210) {
                  GameData.font.drawStringAligned(gfx, 12, lineY, this.textLines[line], (byte)0);
               }

               if (lineY > 310) {
                  break;
               }
            }

            gfx.setColorValue(0);
            // Black strips at y 200 to 219 and 300 to 319 hide lines entering and leaving the text
            // window.
            gfx.fillRect(0, 200, 240, 20);
            gfx.setColorValue(0);
            gfx.fillRect(0, 300, 240, 20);
         }
         default:
      }
   }

   /**
    * Key -7 outside the credits resets progress and opens the pause scene. Key -6 closes a
    * cutscene, opens the scene 5 menu in combat, or ends the credits. Other keys set input bits: a
    * digit d sets 1 << d, and key -k sets 1 << (9 + k).
    */
   public final void onKeyPressed(int key) {
      switch(key) {
         case -7:
            if (phase != 3) {
               Game.resetProgress();
               Game.gameState = 1;
               this.game.setScene((byte)11);
               return;
            }
            break;
         case -6:
            switch(phase) {
               case 1:
                  this.subState = 1;
                  break;
               case 2:
                  Game.gameState = 1;
                  Game.setTrack((byte)0, false);
                  this.game.setScene((byte)5);
                  break;
               case 3:
                  this.game.endLevel();
                  this.game.finishGame();
            }
            break;
         case -5:
            inputMask |= 16384;
            break;
         case -4:
            inputMask |= 8192;
            break;
         case -3:
            inputMask |= 4096;
            break;
         case -2:
            inputMask |= 2048;
            break;
         case -1:
            inputMask |= 1024;
            break;
         case 35:
            inputMask |= 65536;
            break;
         case 42:
            inputMask |= 32768;
            break;
         case 48:
            inputMask |= 1;
            break;
         case 49:
            inputMask |= 2;
            break;
         case 50:
            inputMask |= 4;
            break;
         case 51:
            inputMask |= 8;
            break;
         case 52:
            inputMask |= 16;
            break;
         case 53:
            inputMask |= 32;
            break;
         case 54:
            inputMask |= 64;
            break;
         case 55:
            inputMask |= 128;
            break;
         case 56:
            inputMask |= 256;
            break;
         case 57:
            inputMask |= 512;
      }

   }

   /**
    * Marks the same bits as released; they stay held in inputMask until endInputFrame, so every
    * press is seen for at least one frame.
    */
   public final void onKeyReleased(int key) {
      switch(key) {
         case -5:
            releasedMask |= 16384;
            return;
         case -4:
            releasedMask |= 8192;
            return;
         case -3:
            releasedMask |= 4096;
            return;
         case -2:
            releasedMask |= 2048;
            return;
         case -1:
            releasedMask |= 1024;
            return;
         case 35:
            releasedMask |= 65536;
            return;
         case 42:
            releasedMask |= 32768;
            return;
         case 48:
            releasedMask |= 1;
            return;
         case 49:
            releasedMask |= 2;
            return;
         case 50:
            releasedMask |= 4;
            return;
         case 51:
            releasedMask |= 8;
            return;
         case 52:
            releasedMask |= 16;
            return;
         case 53:
            releasedMask |= 32;
            return;
         case 54:
            releasedMask |= 64;
            return;
         case 55:
            releasedMask |= 128;
            return;
         case 56:
            releasedMask |= 256;
            return;
         case 57:
            releasedMask |= 512;
      }

   }

   public final boolean isInputDown(int mask) {
      return (inputMask & mask) != 0;
   }

   /**
    * True when the bit differs from last frame; together with isInputDown it means newly pressed
    * this frame.
    */
   public final boolean isInputChanged(int mask) {
      return ((prevInputMask ^ inputMask) & mask) != 0;
   }

   public final void endInputFrame() {
      inputMask &= ~releasedMask;
      releasedMask = 0;
   }

   /**
    * Reuses the first removed slot among the first five spares, copying facing, position and
    * section; if all five are busy nothing spawns.
    */
   public final void spawnEffect(Enemy source) {
      for(int i = 0; i < 5; ++i) {
         if (this.spareActors[i].removed) {
            Enemy effect;
            (effect = this.spareActors[i]).removed = false;
            effect.done = false;
            effect.setFacing(source.facing);
            effect.posX = source.posX;
            effect.posY = source.posY;
            effect.section = source.section;
            return;
         }
      }

   }

   public final void drawHealth(SpriteRenderer gfx) {
      gfx.setColorValue(0);
      gfx.fillRect(0, 36, 50, 25);
      switch(player.species) {
         case 0:
            gfx.drawImage(71, 0, 10);
            break;
         case 6:
            gfx.drawImage(72, 0, 10);
      }

      gfx.setClip(0, 0, 240, 320);
      // Scales to 105 pixels. Example: 50 shown of a maximum 100 gives 52.
      int barWidth = 105 * this.displayedHealth / Enemy.maxHealth[0];
      gfx.setColorValue(15441685);
      gfx.drawLine(65, 46, barWidth + 65, 46);
      gfx.setColorValue(13057040);
      gfx.drawLine(65, 47, barWidth + 65, 47);
      gfx.drawLine(65, 48, barWidth + 65, 48);
      gfx.setColorValue(8793610);
      gfx.drawLine(65, 49, barWidth + 65, 49);
      gfx.drawImage(68, 0, 36);
   }

   // odd ticks offset the screen by 1 or 2 times the magnitude, even ticks reset it
   public final void setShake(int timer, int magnitude) {
      // Example with magnitude 2: timer 5 gives 4, timer 3 gives 2, timer 4 gives 0. Negative
      // timers give nonzero offsets, but update clears them whenever the timer is 0 or below.
      shakeX = (byte)(magnitude * (timer % 2 == 0 ? 0 : (timer % 4 == 1 ? 2 : 1)));
      shakeY = (byte)(magnitude * (timer % 2 == 0 ? 0 : (timer % 4 == 1 ? 2 : 1)));
   }

   public final void clearShake() {
      shakeX = 0;
      shakeY = 0;
   }
}
