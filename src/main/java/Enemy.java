public final class Enemy {
	/**
	 * Global switch for AI planning: while false, chooseAction returns before doing anything, so
	 * opponents keep whatever actionFlags they already had and their update routines still run.
	 */
	public static boolean active = true;

	/**
	 * Ring buffer of the last nine recorded action codes; it is static, so one history is shared
	 * by every instance. pushInput writes at historyIndex and peekInput reads backwards from it
	 * for double-tap dashes and attack combos.
	 */
	public static int[] inputHistory = new int[9];

	/**
	 * Slot that pushInput writes next, so peekInput(-1) returns the most recent entry.
	 */
	public static int historyIndex;

	/**
	 * Ticks left before the history is wiped: pushInput sets it to 5 and handlePlayerInput clears
	 * the buffer when it counts down to zero, so two presses more than five ticks apart do not
	 * count as a double tap or a combo.
	 */
	public static int historyTimer;

	/**
	 * Static bob counter shared by drawIndicator and drawHoverMarker; it cycles 0 to 7 and
	 * animTick / 4 adds a 0 or 1 pixel vertical offset. Both methods advance it, so drawing both
	 * in one frame moves it twice.
	 */
	public static int animTick;
	/**
	 * Horizontal offset from the player that the decide planners steer toward, chosen on the first
	 * step of approach mode; the target x is player.posX + aimOffset, so a positive value aims to
	 * the player's right.
	 */
	public int aimOffset;

	/**
	 * Pixels moved per step by the walking code; setState reloads it from baseSpeeds on states 0,
	 * 1 and 10 and from chaseSpeeds on state 9, and update doubles it while mode is 6.
	 */
	public int speed;

	/**
	 * Set when the actor enters state 15 and by finished one-shot objects; hit tests, pickup
	 * checks and the species 12 trigger skip actors that have it.
	 */
	public boolean done;

	/**
	 * World position; hit boxes are placed relative to it through GameData.bodyCenterX/Y and
	 * hitX/hitY, and the draw methods subtract the camera to get screen coordinates.
	 */
	public int posX;

	public int posY;

	/**
	 * Current hit points, clamped to 0 by receiveHit; at 0 the knockback routines hand over to the
	 * death state 15 on their last frame.
	 */
	public int health;

	/**
	 * Countdown for the waiting states 11 and 16; receiveHit sets it to 5 or 6 and the update
	 * routines decrement it, by 2 per tick in updateDiver's state 11.
	 */
	public int waitTimer;

	/**
	 * Once set, update returns immediately and draw skips the actor unless it is in state 13 or
	 * 16.
	 */
	public boolean removed;

	/**
	 * Invulnerability and blink ticks, decremented at the start of update; while nonzero this
	 * actor is not hit through attackNeighbors or pushNeighbors, and draw hides it on ticks where
	 * cooldown % 3 is 2.
	 */
	public int cooldown;

	/**
	 * While true, attackNeighbors and pushNeighbors do not let other actors damage this one;
	 * setState clears it on states 0, 1 and 10.
	 */
	public boolean charging;

	/**
	 * Variant number passed to GameData.canMoveTo and used by species 9 and 10 to choose
	 * animation, heal amount and score.
	 */
	public int typeId;

	/**
	 * Consecutive stagger hits; receiveHit turns the next hit into a knockdown (state 12) once it
	 * reaches 2 for hits scored with isPlayerHit false or 3 for isPlayerHit true, and setState(0)
	 * resets it for species 0 to 8.
	 */
	public byte streak;

	/**
	 * Hits taken from animation 85; receiveHit only deals that animation's damage when shotCount %
	 * 5 is 1 and knocks down when the count reaches 15.
	 */
	public byte shotCount;

	/**
	 * Enables handlePlayerInput and combo chaining for this actor; other actors only run
	 * chooseAction while the player actor has it set.
	 */
	public boolean playing;

	/**
	 * Marks the current move as a heavy hit: receiveHit receives it as canBlock and, when true,
	 * sends the victim to knockback state 13 instead of a stagger. setState clears it, so routines
	 * that want it set it again on each tick or frame.
	 */
	public boolean attacking;

	/**
	 * Set when an attack by this actor lands (and on attackers in attackNeighbors); the combo code
	 * in state 3 chains to the next stage only after a hit and clears it on each chain.
	 */
	public boolean struck;

	/**
	 * Stage section the actor belongs to: attackNeighbors skips targets whose section is above
	 * Game.sectionIndex, and pushNeighbors requires this actor's section to be at most the other
	 * actor's.
	 */
	public byte section;

	/**
	 * Step counter for mode 4 attack sequences: setMode sets -1, the planners move it to 1 and
	 * count down to 0, then negative values chain follow-up actions, with -2 ending the sequence
	 * and -3 to -6 used by decideRetreat.
	 */
	public byte phase;

	/**
	 * Current animation index into the GameData tables; setState chooses it, but combo,
	 * split-attack and pickup code overwrite it directly, the first two calling resetFrame
	 * afterwards.
	 */
	public int animId;

	/**
	 * Split-attack parts are drawn only once the main actor's frame reaches this value, which
	 * spawnFrom sets to 0, 6 or 8 by slot.
	 */
	public int drawFrom;

	/**
	 * Frame window during which a split-attack part lunges by stepOffsets[frame - startFrame];
	 * spawnFrom makes each window four frames long, matching the four entries of stepOffsets.
	 */
	public int startFrame;

	public int endFrame;

	/**
	 * Ticks left on the current frame, refilled from GameData.getFrameDuration whenever frame
	 * changes.
	 */
	public int frameTicks;

	public int frame;

	public int frameCount;

	/**
	 * Hit-spark animation drawn over the actor, -1 when none; receiveHit picks 0 to 2 for staggers
	 * and 3 or 4 for knockdowns, and updateEffect plays it once.
	 */
	public int effectId;

	public int effectTimer;

	public int effectFrame;

	public int effectFrameCount;

	/**
	 * Split-copy slot from -2 to 2; spawnFrom offsets the copy by 12 px in x and -16 px in y per
	 * slot unit, and draw paints the parts from slot 2 down to slot -2.
	 */
	public byte slot;

	/**
	 * Selects the stat tables, the animation set in setState, the update routine in update and the
	 * AI planner through aiKinds.
	 */
	public byte species;

	/**
	 * Horizontal distance at which an actor in mode 0 notices the player, or at which a species 12
	 * object triggers.
	 */
	public int sightRange;

	/**
	 * Ticks until a species 9 object in state 0 switches to state 11 and disappears; 0 means no
	 * countdown, and updateMorph sets it to 120.
	 */
	public byte transitionTimer;

	/**
	 * Ticks spent in the current AI mode; the planners compare it with attackDelay to decide when
	 * to switch modes.
	 */
	public byte stepCount;

	/**
	 * Length of the current AI mode in ticks, rolled by setMode from the per-species delay tables
	 * or taken from difficultyDelays.
	 */
	public byte attackDelay;

	/**
	 * AI mode: 0 waits until the player is within sightRange, 2 approaches, 3 backs off, 4 runs an
	 * attack sequence, 5 pauses and 6 leaves the stage; setMode sets it everywhere except
	 * startCharge.
	 */
	public byte mode;

	/**
	 * Animation state; setState maps it per species, and for species 0 to 8 a value the species
	 * lacks falls back to 0.
	 */
	public byte state;

	/**
	 * Either 3 or 4; 3 is set with leftward movement and makes setFacing set mirror to 1.
	 */
	public byte facing;
	public int mirror;

	/**
	 * Intent for the current tick: bits 1, 2, 4 and 8 move up, down, left and right and may
	 * combine, while single values from 16 to 16384 request actions that the update routines turn
	 * into states; update clears those action codes after one tick.
	 */
	public int actionFlags;

	/**
	 * Maps species 0 to 8 to the planner chooseAction calls: 0 decideSimple, 1 decideFlank, 2
	 * decideRush, 3 decideRetreat, 4 decideAmbush, 5 decideSweep, 6 decideSpread.
	 */
	public static final byte[] aiKinds = { 0, 1, 0, 0, 2, 4, 3, 5, 6 };

	/**
	 * Horizontal reach per species; entry [0] drives inRange, decideRetreat indexes species 6's
	 * row with roll % 2 and decideSweep and decideSpread index species 7 and 8 with roll % 4,
	 * which is why those rows have two, four and four entries.
	 */
	public static final byte attackRanges[][] = {
			{ 0 }, { 126 }, { 30 }, { 50 }, { 126 }, { 96 }, { 40, 50 }, { 60, 80, 120, 90 }, { 60, 70, 50, 80 } };

	/**
	 * Largest vertical distance, exclusive, at which the player counts as level with this actor.
	 */
	public static final byte[] verticalRanges = { 10, 11, 11, 11, 10, 10, 14, 14, 14 };

	/**
	 * Upper bounds for the random attackDelay that setMode rolls for mode 2; the next two tables
	 * serve modes 3 and 4 the same way.
	 */
	public static final byte[] shortAttackDelays = { 20, 20, 20, 20, 30, 18, 20, 20, 20 };

	public static final byte[] mediumAttackDelays = { 10, 10, 10, 10, 10, 10, 10, 10, 10 };

	public static final byte[] longAttackDelays = { 3, 2, 2, 2, 2, 2, 2, 2, 2 };

	/**
	 * Starting health by species; maxHealth[0] is also the cap that handlePlayerInput and reset
	 * apply when healing, and the bars scale against these values.
	 */
	public static final short maxHealth[] = { 100, 100, 100, 100, 100, 100, 200, 300, 300, 0, 0, 0, 0 };

	/**
	 * Walking speed by species; chaseSpeeds on the next line replaces it while the actor is in
	 * state 9.
	 */
	public static final byte baseSpeeds[] = { 4, 6, 4, 4, 7, 2, 6, 4, 8, 0, 0, 20, 0 };

	public static final byte chaseSpeeds[] = { 8, 6, 4, 4, 7, 2, 13, 4, 30, 0, 0, 20, 0 };

	/**
	 * Score table: entries 0 to 6 are awarded per attacking animation in receiveHit, 7 and 8 for
	 * hitting species 10 and 11, and 9 to 12 for collecting species 9 objects (typeId + 3) or
	 * species 10 objects (typeId - 2).
	 */
	public static final short[] pointValues = { 125, 177, 201, 254, 210, 210, 173, 53, 355, 350, 300, 250, 200 };

	/**
	 * Damage taken by species 0 to 8 from hits scored with isPlayerHit true, indexed by the
	 * victim's species.
	 */
	public static final byte[] contactDamage = { 0, 9, 34, 13, 13, 5, 7, 5, 5 };

	/**
	 * Damage per attacking animation in groups of three, read as attackDamage[base +
	 * Game.difficulty], so difficulty is expected to be 0, 1 or 2 here and in difficultyDelays.
	 */
	public static final byte[] attackDamage = { 4, 5, 6, 5, 6, 7, 4, 5, 6, 5, 6, 8, 5, 6, 7, 4, 5, 6, 5, 6, 7, 5, 6, 8, 6,
			7, 9, 5, 6, 8, 6, 8, 10, 5, 6, 7, 6, 7, 9, 5, 6, 8, 8, 10, 12, 5, 6, 8 };

	/**
	 * Forward lunge in pixels for the four frames of a split part's startFrame to endFrame window;
	 * for example a part at startFrame + 1 moves 22 px.
	 */
	public static final byte stepOffsets[] = { 26, 22, 12, 5 };

	/**
	 * Fixed attackDelay used by mode 5, indexed by Game.difficulty.
	 */
	public static final byte difficultyDelays[] = { 45, 30, 24 };
	/**
	 * Set on the attacker by receiveHit when animation 68 lands while the attacker is in state 14,
	 * or when animation 19 lands.
	 */
	public boolean killedByPlayer;
	/**
	 * Eased values drawn by drawBossBar, reset to 0 while mode is 0.
	 */
	public int displayHealth;
	public int displayMax;
	/**
	 * Pixel offsets from the actor position to the top-left of its overhead health bar, by
	 * species, together with labelOffsetY below.
	 */
	public static final byte labelOffsetX[] = { 6, 29, 10, 10, 10, 12, 10, 14, 9 };

	public static final byte labelOffsetY[] = { 57, 40, 57, 57, 57, 75, 56, 71, 68 };

	// Vertical sidestep flags used when the path ahead is blocked
	public short dodgeDir = 2;

	/**
	 * Creates a new actor of the given species.
	 */
	public Enemy(byte species, int typeId) {
		// Flags start cleared; phase and effectId start at -1, meaning no attack sequence step and
		// no hit effect.
		this.done = false;
		this.removed = false;
		this.cooldown = 0;
		this.charging = false;
		this.phase = -1;
		this.effectId = -1;
		this.state = -1;
		this.facing = 4;
		// typeId and species must be set before setState, which indexes baseSpeeds by species and
		// picks the animation by species and, for species 9 and 10, by typeId.
		this.typeId = typeId;
		this.species = species;
		setState((byte) 0);
		mode = 0;
		speed = baseSpeeds[species];
		health = maxHealth[species];
		killedByPlayer = false;
		streak = shotCount = 0;
		// Species 0 starts facing 4 and species 1 to 8 facing 3, with their sight ranges; species
		// 12 gets a 40 px trigger range for updateWaiter, and species 9 to 11 keep facing 4 with
		// mirror left at 0 because setFacing is not called for them.
		switch (species) {
		case 0:
			setFacing((byte) 4);
			sightRange = 120;
			break;
		case 1:
			setFacing((byte) 3);
			sightRange = 120;
			break;
		case 2:
			setFacing((byte) 3);
			sightRange = 120;
			break;
		case 3:
			setFacing((byte) 3);
			sightRange = 120;
			break;
		case 4:
			setFacing((byte) 3);
			sightRange = 160;
			break;
		case 5:
			setFacing((byte) 3);
			sightRange = 120;
			break;
		case 6:
			setFacing((byte) 3);
			sightRange = 120;
			break;
		case 7:
			setFacing((byte) 3);
			sightRange = 120;
			break;
		case 8:
			setFacing((byte) 3);
			sightRange = 120;
			break;
		case 12:
			this.sightRange = 40;
			break;
		}
	}

	/**
	 * Turns this actor into one part of source's split attack: each slot unit shifts it 12 px in x
	 * and 16 px up, so slot -2 gives posX - 24 and posY + 32. Slots ±1, ±2 and 0 set a four-frame
	 * lunge window, the first main frame at which it is drawn and a starting frame that lags
	 * source by |slot| frames; health and facing are copied, and other slot values leave the frame
	 * fields as they were.
	 */
	public final void spawnFrom(Enemy source, int id, byte slot) {
		this.slot = slot;
		this.posX = source.posX + (slot * 12);
		this.posY = source.posY - (slot * 16);
		if (slot == 1 || slot == -1) {
			this.startFrame = 19;
			this.endFrame = 22;
			this.drawFrom = 6;
			this.frame = source.frame - 1;
		} else if (slot == 2 || slot == -2) {
			this.startFrame = 20;
			this.endFrame = 23;
			this.drawFrom = 8;
			this.frame = source.frame - 2;
		} else {
			if (slot == 0) {
				this.startFrame = 18;
				this.endFrame = 21;
				this.drawFrom = 0;
				this.frame = source.frame;
			}
		}
		this.animId = id;
		this.health = source.health;
		this.facing = source.facing;
	}

	/**
	 * Enters a state: clears the attacking and struck flags, sets speed for states 0, 1, 10 and 9,
	 * picks animId from species and state, and ends with resetFrame so the new animation starts at
	 * frame 0 with its first duration. For species 0 to 8 an unknown state is replaced by 0;
	 * species 9 to 12 keep the previous animId for states they do not list, and entering 15 sets
	 * done.
	 */
	public final void setState(byte state) {
		attacking = false;
		struck = false;
		this.state = state;
		if (state == 0 || state == 1 || state == 10) {
			charging = false;
			speed = baseSpeeds[species];
		} else {
			if (state == 9) {
				speed = chaseSpeeds[species];
			}
		}
		switch (species) {
		case 0:
			switch (state) {
			case 0:
				// Returning to idle ends the stagger streak that receiveHit counts.
				streak = 0;
				animId = 8;
				break;
			case 1:
				animId = 9;
				break;
			case 2:
				animId = 10;
				break;
			case 3:
				animId = 14;
				break;
			case 4:
				animId = 15;
				break;
			case 5:
				animId = 16;
				break;
			case 6:
				animId = 17;
				break;
			case 7:
			case 14:
				animId = 19;
				break;
			case 8:
				animId = 13;
				break;
			case 9:
				animId = 12;
				break;
			case 12:
				animId = 20;
				break;
			case 13:
				animId = 21;
				break;
			case 16:
			case 11:
				animId = 11;
				break;
			case 15:
				done = true;
				animId = 22;
				break;
			default:
				this.state = 0;
				animId = 8;
			}
			break;
		case 1:
			switch (state) {
			case 0:
				streak = 0;
				animId = 51;
				break;
			case 1:
				animId = 52;
				break;
			case 11:
				animId = 53;
				break;
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
				animId = 54;
				break;
			case 12:
			case 13:
				animId = 55;
				break;
			case 15:
				done = true;
				animId = 57;
				break;
			default:
				this.state = 0;
				animId = 51;
				break;
			}
			break;
		case 2:
			switch (state) {
			case 0:
				streak = 0;
				animId = 24;
				break;
			case 1:
				animId = 25;
				break;
			case 2:
				animId = 26;
				break;
			case 11:
				animId = 27;
				break;
			case 3:
			case 5:
			case 7:
				animId = 28;
				break;
			case 4:
			case 6:
				animId = 29;
				break;
			case 12:
				animId = 30;
				break;
			case 13:
				animId = 31;
				break;
			case 15:
				done = true;
				animId = 32;
				break;
			default:
				this.state = 0;
				animId = 24;
				break;
			}
			break;
		case 3:
			switch (state) {
			case 0:
				streak = 0;
				animId = 33;
				break;
			case 1:
				animId = 34;
				break;
			case 3:
				animId = 35;
				break;
			case 4:
				animId = 36;
				break;
			case 11:
				animId = 27;
				break;
			case 12:
				animId = 30;
				break;
			case 13:
				animId = 31;
				break;
			case 15:
				done = true;
				animId = 32;
				break;
			default:
				this.state = 0;
				animId = 33;
				break;
			}
			break;
		case 4:
			switch (state) {
			case 0:
				streak = 0;
				animId = 38;
				break;
			case 1:
				animId = 39;
				break;
			case 11:
				animId = 27;
				break;
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
				animId = 40;
				break;
			case 12:
				animId = 30;
				break;
			case 13:
				animId = 31;
				break;
			case 15:
				done = true;
				animId = 32;
				break;
			default:
				this.state = 0;
				animId = 38;
				break;
			}
			break;
		case 5:
			switch (state) {
			case 0:
				streak = 0;
				animId = 41;
				break;
			case 1:
				animId = 42;
				break;
			case 5:
				animId = 46;
				break;
			case 3:
			case 6:
				animId = 44;
				break;
			case 4:
			case 7:
				animId = 45;
				break;
			case 11:
				animId = 43;
				break;
			case 12:
				animId = 47;
				break;
			case 13:
				animId = 48;
				break;
			case 15:
				done = true;
				animId = 49;
				break;
			default:
				this.state = 0;
				animId = 41;
				break;
			}
			break;
		case 6:
			switch (state) {
			case 0:
				streak = 0;
				animId = 58;
				break;
			case 1:
				animId = 59;
				break;
			case 2:
				animId = 60;
				break;
			case 11:
				animId = 61;
				break;
			case 10:
				animId = 62;
				break;
			case 8:
				animId = 64;
				break;
			case 3:
				animId = 65;
				break;
			case 4:
				animId = 66;
				break;
			case 5:
				animId = 67;
				break;
			case 6:
			case 14:
			case 7:
				animId = 68;
				break;
			case 12:
				animId = 70;
				break;
			case 13:
				animId = 71;
				break;
			case 15:
				done = true;
				animId = 72;
				break;
			case 9:
				animId = 75;
				break;
			case 16:
				animId = 61;
				break;
			default:
				this.state = 0;
				animId = 58;
				break;
			}
			break;
		case 7:
			switch (state) {
			case 0:
				streak = 0;
				animId = 76;
				break;
			case 1:
				animId = 78;
				break;
			case 11:
				animId = 79;
				break;
			case 8:
				animId = 80;
				break;
			case 3:
				animId = 82;
				break;
			case 4:
				animId = 83;
				break;
			case 5:
				animId = 84;
				break;
			case 6:
				animId = 85;
				break;
			case 12:
				animId = 86;
				break;
			case 13:
				animId = 87;
				break;
			case 14:
				animId = 77;
				break;
			case 15:
				done = true;
				animId = 88;
				break;
			default:
				this.state = 0;
				animId = 76;
				break;
			}
			break;
		case 8:
			switch (state) {
			case 0:
				streak = 0;
				animId = 94;
				break;
			case 1:
				animId = 95;
				break;
			case 11:
				animId = 96;
				break;
			case 9:
				animId = 97;
				break;
			case 8:
				animId = 98;
				break;
			case 3:
				animId = 99;
				break;
			case 4:
				animId = 100;
				break;
			case 5:
				animId = 101;
				break;
			case 6:
				animId = 105;
				break;
			case 12:
				animId = 102;
				break;
			case 13:
				animId = 103;
				break;
			case 14:
				animId = 93;
				break;
			case 15:
				done = true;
				animId = 104;
				break;
			default:
				this.state = 0;
				animId = 94;
				break;
			}
			break;
		case 9:
			switch (state) {
			case 0:
				// Species 9 animations depend on the variant in typeId, 6 to 9; other typeIds keep
				// the previous animId.
				switch (typeId) {
				case 6:
					animId = 112;
					break;
				case 7:
					animId = 114;
					break;
				case 8:
					animId = 116;
					break;
				case 9:
					animId = 118;
					break;
				}
				break;
			case 11:
				switch (typeId) {
				case 6:
					animId = 113;
					break;
				case 7:
					animId = 115;
					break;
				case 8:
					animId = 117;
					break;
				case 9:
					animId = 119;
					break;
				}
				break;
			}
			break;
		case 10:
			switch (state) {
			case 0:
				animId = 120;
				break;
			case 11:
				switch (typeId) {
				case 10:
					animId = 121;
					break;
				case 11:
					animId = 123;
					break;
				case 12:
					animId = 125;
					break;
				case 13:
					animId = 127;
					break;
				case 14:
					animId = 129;
					break;
				}
				// Switching a species 10 object to state 11 also clears the map tile under it
				// through GameData.setTile.
				GameData.setTile(this.posX, this.posY, (byte) 0);
				break;
			}
			break;
		case 11:
			switch (state) {
			case 0:
				animId = 130;
				break;
			case 11:
			case 12:
				animId = 131;
				break;
			}
			break;
		case 12:
			switch (state) {
			case 0:
				animId = 110;
				break;
			case 3:
				animId = 111;
				break;
			}
			break;
		}
		resetFrame();
	}

	/**
	 * Restarts the current animId at frame 0 and loads its frame count and first-frame duration;
	 * code that changes animId directly calls this so frame stays within the new animation's
	 * range.
	 */
	private void resetFrame() {
		frame = 0;
		frameCount = GameData.getFrameCount(animId);
		frameTicks = GameData.getFrameDuration(animId, frame);
	}

	/**
	 * Turns the stage's input state into actionFlags for the player actor and records presses in
	 * the shared history. Inputs 16384 or 32 first try to collect a species 9 or 10 object in the
	 * same 24 px grid cell (code 512) and otherwise request code 16; a fresh input 1 yields 256;
	 * other inputs add direction bits.
	 */
	private void handlePlayerInput(StageScreen stage) {
		// Cleared on each call, so with nothing held actionFlags stays 0, which the update
		// routines treat as a return to idle.
		actionFlags = 0;
		if (!playing) {
			return;
		}
		// Decrement-and-test: the history is wiped exactly when the timer steps from 1 to 0, five
		// ticks after the last push.
		if (historyTimer > 0 && --historyTimer == 0) {
			clearInputHistory(playing);
		}
		// The input must be down and reported as changed this tick, so holding it does not repeat
		// the request.
		if ((stage.isInputDown(16384) || stage.isInputDown(32))
				&& (stage.isInputChanged(16384) || stage.isInputChanged(32))) {
			int count = stage.actorCount;
			Enemy[] actors = stage.actors;
			for (int idx = 0; idx < count; idx++) {
				Enemy other;
				switch ((other = actors[idx]).species) {
				case 9:
					// Integer division by 24 puts both actors on a grid; for example posX 50 and
					// 70 both fall in cell 2, while 72 falls in cell 3.
					if ((!other.done && other.posX / 24 == posX / 24) && other.posY / 24 == posY / 24) {
						// Marking the object done and removed makes the done check above reject it
						// on later presses.
						other.done = true;
						other.removed = true;
						switch (other.typeId) {
						case 6:
							// typeId 6 refills to maxHealth[0], 7 adds half, 8 a quarter and 9 a
							// tenth, and the sum is clamped below; with maxHealth[0] = 100, typeId
							// 8 at health 90 gives 115, clamped to 100.
							health = maxHealth[0];
							break;
						case 7:
							health += maxHealth[0] / 2;
							break;
						case 8:
							health += maxHealth[0] / 4;
							break;
						case 9:
							health += maxHealth[0] / 10;
							break;
						}
						// typeId 6 to 9 maps to pointValues[9] to [12].
						Game.score += pointValues[other.typeId + 3];
						if (health > maxHealth[0]) {
							health = maxHealth[0];
						}
						actionFlags = 512;
					}
					// continue only ends this iteration; the loop keeps checking the remaining
					// actors, so several objects in the same cell can be collected with one press.
					continue;
				case 10:
					// A species 10 object can be collected while its state is not 0 and its typeId
					// is not yet 10; collecting sets typeId 10 so the same object cannot pay out
					// again.
					if ((other.state != 0 && other.typeId != 10)
							&& (((other.state != 0 && !other.done) && other.posX / 24 == posX / 24)
									&& other.posY / 24 == posY / 24)) {
						switch (other.typeId) {
						case 11:
							health = maxHealth[0];
							break;
						case 12:
							health += maxHealth[0] / 2;
							break;
						case 13:
							health += maxHealth[0] / 4;
							break;
						case 14:
							health += maxHealth[0] / 10;
							break;
						}
						// typeId 11 to 14 maps to pointValues[9] to [12].
						Game.score += pointValues[other.typeId - 2];
						other.animId = 121;
						other.typeId = 10;
						if (health > maxHealth[0]) {
							health = maxHealth[0];
						}
						actionFlags = 512;
					}
					continue;
				}
			}
			// Nothing was collected, so the press becomes an attack request.
			if (actionFlags == 0) {
				actionFlags = 16;
			}
			// Recorded even after a pickup, so the press still counts in the combo history.
			pushInput(16);
		} else {
			// Code 256 returns before any direction bits are added, so it is not combined with
			// movement on this tick.
			if (stage.isInputDown(1) && stage.isInputChanged(1)) {
				actionFlags = 256;
				return;
			}
			// Direction bits follow the held state, but pushInput records only the change, so the
			// double-tap checks in the update routines see one history entry per press.
			if (stage.isInputDown(1024) || stage.isInputDown(4)) {
				if (stage.isInputChanged(1024) || stage.isInputChanged(4)) {
					pushInput(1);
				}
				actionFlags |= 1;
			}
			if (stage.isInputDown(2048) || stage.isInputDown(256)) {
				if (stage.isInputChanged(2048) || stage.isInputChanged(256)) {
					pushInput(2);
				}
				actionFlags |= 2;
			}
			if (stage.isInputDown(4096) || stage.isInputDown(16)) {
				if (stage.isInputChanged(4096) || stage.isInputChanged(16)) {
					pushInput(4);
				}
				actionFlags |= 4;
			}
			if (stage.isInputDown(8192) || stage.isInputDown(64)) {
				if (stage.isInputChanged(8192) || stage.isInputChanged(64)) {
					pushInput(8);
				}
				actionFlags |= 8;
			}
		}
	}

	/**
	 * Per-tick AI entry for species 0 to 8: turns toward the player in idle-like states, wakes the
	 * actor from mode 0 to mode 2 once the player is within sightRange, and in other modes
	 * computes distances and range tests and delegates to the planner aiKinds selects. The
	 * planners write actionFlags, which the species routine consumes later in the same update
	 * call.
	 */
	private void chooseAction(StageScreen stage) {
		if (!active) {
			return;
		}
		if (species > 8) {
			return;
		}
		Enemy player = StageScreen.player;
		int dx = player.posX - posX;
		int dy = player.posY - posY;
		int dist = GameData.absInt(dx);
		// Turning is limited to states 0, 1, 2 and 8 so attacks, dashes and knockbacks keep their
		// direction.
		if ((state == 0 || state == 1) || (state == 2 || state == 8)) {
			setFacing(dx < 0 ? (byte) 3 : 4);
		}
		if (mode == 0) {
			if (dist < sightRange) {
				// Species 6 (when not the player), 7 and 8 wake every actor in stage.actors with
				// species 1 to 8 at once, themselves included; other species wake only themselves,
				// and species 0 actors are not woken by this loop.
				if ((species == 6 && this != StageScreen.player) || species == 7 || species == 8) {
					for (int idx = 0; idx < stage.actorCount; idx++) {
						Enemy other = stage.actors[idx];
						if (other.species > 0 && other.species <= 8) {
							other.setMode((byte) 2);
						}
					}
				} else {
					setMode((byte) 2);
				}
			}
		} else {
			int absDy = GameData.absInt(dy);
			// inRange needs both the reach from attackRanges[species][0] and the vertical band
			// from verticalRanges; species 2, for example, needs dist below 30 and |dy| below 11.
			boolean closeX = dist < attackRanges[species][0];
			boolean closeY = absDy < verticalRanges[species];
			boolean inRange = closeX && closeY;
			// One roll is shared by the chosen planner for all of its random choices this tick.
			int roll = Game.randomInt(100);
			switch (aiKinds[species]) {
			case 0:
				decideSimple(stage, dx, dist, dy, absDy, closeX, closeY, inRange, roll);
				return;
			case 1:
				decideFlank(stage, dx, dist, dy, absDy, closeX, closeY, inRange, roll);
				return;
			case 2:
				decideRush(stage, dx, dist, dy, absDy, closeX, closeY, inRange, roll);
				return;
			case 3:
				decideRetreat(stage, dx, dist, dy, absDy, closeX, closeY, inRange, roll);
				return;
			case 4:
				decideAmbush(stage, dx, dist, dy, absDy, closeX, closeY, inRange, roll);
				return;
			case 5:
				decideSweep(stage, dx, dist, dy, absDy, closeX, closeY, inRange, roll);
				return;
			case 6:
				decideSpread(stage, dx, dist, dy, absDy, closeX, closeY, inRange, roll);
			}
		}
	}

	/**
	 * Switches AI mode and restarts its timing: modes 2, 3 and 4 roll a new attackDelay below the
	 * species table value, mode 5 takes difficultyDelays, and other modes keep the old delay.
	 * stepCount, phase and actionFlags are reset so the planner starts the mode from its first
	 * step.
	 */
	public final void setMode(byte mode) {
		switch (mode) {
		case 2:
			attackDelay = (byte) Game.randomInt(shortAttackDelays[species]);
			break;
		case 3:
			attackDelay = (byte) Game.randomInt(mediumAttackDelays[species]);
			break;
		case 4:
			attackDelay = (byte) Game.randomInt(longAttackDelays[species]);
			break;
		case 5:
			attackDelay = difficultyDelays[Game.difficulty];
		}
		stepCount = 0;
		phase = -1;
		actionFlags = 0;
		this.mode = mode;
	}

	/**
	 * Per-tick animation and movement for species 0, which supports three-stage combos, double-tap
	 * dashes and state 14; states 0 to 2 react to actionFlags, while the others run their
	 * animation and switch to an idle-like state when it ends.
	 */
	private void updateStandard(StageScreen stage, boolean isPlayer) {
		// The frame timer is decremented before the state switch, so the current tick counts
		// toward the frame's duration.
		if (frameTicks > 0) {
			frameTicks--;
		}
		switch (state) {
		case 0:
		case 1:
		case 2:
			if (frameTicks <= 0) {
				frame = (frame + 1) % frameCount;
				frameTicks = GameData.getFrameDuration(animId, frame);
			}
			// actionFlags is matched as a whole value: a single action code picks a state, while
			// movement bits, alone or combined, fall through to the default branch.
			switch (actionFlags) {
			case 0:
				// Without input a walking actor passes through state 2 first; other states drop to
				// 0.
				if (state == 1) {
					setState((byte) 2);
				} else {
					if (state != 0) {
						setState((byte) 0);
					}
				}
				return;

			case 16:
				setState((byte) 3);
				return;

			case 32:
				setState((byte) 4);
				return;

			case 64:
				setState((byte) 5);
				return;

			case 512:
				setState((byte) 8);
				return;

			case 8192:
				setState((byte) 6);
				return;

			case 256:
			case 16384:
				// Requires health above 2; otherwise the request is dropped.
				if (health > 2) {
					charging = true;
					setState((byte) 14);
				}
				return;

			case 128:
				setState((byte) 9);
				return;

			default:
				boolean moved = false;
				// Up wins over down and left over right when both bits are set, because the checks
				// are if/else chains.
				if ((actionFlags & 1) != 0) {
					moved = true;
					if (GameData.canMoveTo(typeId, posX, posY - speed, stage, isPlayer)) {
						posY -= speed;
					}
				} else {
					if ((actionFlags & 2) != 0) {
						moved = true;
						if (GameData.canMoveTo(typeId, posX, posY + speed, stage, isPlayer)) {
							posY += speed;
						}
					}
				}
				if ((actionFlags & 4) != 0) {
					if (this == StageScreen.player) {
						setFacing((byte) 3);
					}
					// Double tap: if the two latest history entries are both 4, written within the
					// five-tick expiry window, the actor switches to dash state 9 instead of
					// stepping. The buffer is static, so other actors running this branch read the
					// same history.
					if (peekInput(-1) == 4 && peekInput(-2) == 4) {
						setState((byte) 9);
					} else {
						moved = true;
						if (GameData.canMoveTo(typeId, posX - speed, posY, stage, isPlayer)) {
							posX -= speed;
						}
					}
				} else {
					if ((actionFlags & 8) != 0) {
						if (this == StageScreen.player) {
							setFacing((byte) 4);
						}
						if (peekInput(-1) == 8 && peekInput(-2) == 8) {
							setState((byte) 9);
						} else {
							moved = true;
							if (GameData.canMoveTo(typeId, posX + speed, posY, stage, isPlayer)) {
								posX += speed;
							}
						}
					}
				}
				// Entering state 1 only on the first moving tick keeps the walk animation from
				// restarting on each tick.
				if (moved && state != 1) {
					setState((byte) 1);
				}
			}
			return;

		case 3:
			if (frameTicks <= 0) {
				// Frame advance with combo chaining: after a hit has landed, the number of
				// trailing 16 entries in the history decides whether 14 moves on to 15, 15 to 16
				// and 16 to 17; for example a history ending 16, 16 gives presses 2, enough to go
				// from 14 to 15.
				frame++;
				if (playing && struck) {
					// Count repeated attack presses to chain into the next combo stage
					int presses;
					// The count stops at four, so at most five history entries are read.
					for (presses = 0; peekInput(-1 - presses) == 16 && presses < 4; presses++) {
					}
					if (animId == 14 && presses > 1) {
						struck = false;
						animId = 15;
						// resetFrame sets frame back to 0, so the next combo stage starts from its
						// first frame and the end test below uses the new animation's length.
						resetFrame();
					} else {
						if (animId == 15 && presses > 2) {
							struck = false;
							animId = 16;
							resetFrame();
						} else {
							if (animId == 16 && presses > 3) {
								struck = false;
								animId = 17;
								attacking = true;
								resetFrame();
								// Wiping the history after the final stage makes the next press
								// start a new chain at animation 14.
								clearInputHistory(playing);
							}
						}
					}
				}
				if (frame >= frameCount) {
					setState((byte) 2);
				} else {
					if (animId == 17) {
						// Frame 3 of the finishing animation 17 shakes the screen for 5 ticks.
						if (frame == 3) {
							StageScreen.shakeTimer = 5;
							StageScreen.shakeKind = 2;
						}
						// The finisher creeps 1 px per frame and animation 16 steps 4 px, each
						// where canMoveTo allows.
						if (facing == 4 && GameData.canMoveTo(typeId, posX + 1, posY, stage, isPlayer)) {
							posX++;
						} else {
							if (facing == 3 && GameData.canMoveTo(typeId, posX - 1, posY, stage, isPlayer)) {
								posX--;
							}
						}
					} else {
						if (animId == 16) {
							if (facing == 4 && GameData.canMoveTo(typeId, posX + 4, posY, stage, isPlayer)) {
								posX += 4;
							} else {
								if (facing == 3 && GameData.canMoveTo(typeId, posX - 4, posY, stage, isPlayer)) {
									posX -= 4;
								}
							}
						}
					}
					frameTicks = GameData.getFrameDuration(animId, frame);
				}
			}
			return;

		// Plays once through advanceFrame, which ends in state 2.
		case 4:
			advanceFrame();
			return;

		case 5:
			if (frameTicks <= 0) {
				frame++;
				if (frame >= frameCount) {
					setState((byte) 2);
				} else {
					// Moves 4 px per frame in the facing direction while the animation runs.
					if (facing == 4 && GameData.canMoveTo(typeId, posX + 4, posY, stage, isPlayer)) {
						posX += 4;
					} else if (facing == 3 && GameData.canMoveTo(typeId, posX - 4, posY, stage, isPlayer)) {
						posX -= 4;
					}
					frameTicks = GameData.getFrameDuration(animId, frame);
				}
			}
			return;

		case 6:
			if (frameTicks <= 0) {
				frame++;
				if (frame >= frameCount) {
					setState((byte) 2);
				} else {
					// Moves 1 px per frame in the facing direction while the animation runs.
					if (facing == 4 && GameData.canMoveTo(typeId, posX + 1, posY, stage, isPlayer)) {
						posX++;
					} else {
						if (facing == 3 && GameData.canMoveTo(typeId, posX - 1, posY, stage, isPlayer)) {
							posX--;
						}
					}
					frameTicks = GameData.getFrameDuration(animId, frame);
				}
			}
			return;

		case 7:
		case 14:
			// States 7 and 14 mark the move as a heavy hit on each tick until the animation ends
			// and setState clears the flag.
			attacking = true;
			advanceFrame();
			return;

		case 8:
			advanceFrame();
			return;

		case 9:
			// Dash: the animation loops while the facing direction stays held.
			if (frameTicks <= 0) {
				frame = (frame + 1) % frameCount;
				frameTicks = GameData.getFrameDuration(animId, frame);
			}
			switch (actionFlags) {
			case 0:
				clearInputHistory(playing);
				setState((byte) 2);
				return;

			// Attacking out of a dash jumps to combo stage 16 as a heavy hit, starting at frame 1;
			// frameTicks still holds frame 0's duration from resetFrame.
			case 16:
			case 256:
				setState((byte) 3);
				attacking = true;
				animId = 16;
				resetFrame();
				frame = 1;
				return;

			default:
				// Vertical drift keeps normal speed while the forward push is doubled; speed 4
				// moves 8 px per tick.
				if ((actionFlags & 1) != 0 && GameData.canMoveTo(typeId, posX, posY - speed, stage, isPlayer)) {
					posY -= speed;
				} else if ((actionFlags & 2) != 0
						&& GameData.canMoveTo(typeId, posX, posY + speed, stage, isPlayer)) {
					posY += speed;
				}
				if (facing == 4) {
					if ((actionFlags & 8) != 0) {
						if (GameData.canMoveTo(typeId, posX + speed * 2, posY, stage, isPlayer)) {
							posX += speed * 2;
						}
						return;
					}
				}
				if (facing == 3) {
					if ((actionFlags & 4) != 0) {
						if (GameData.canMoveTo(typeId, posX - speed * 2, posY, stage, isPlayer)) {
							posX -= speed * 2;
						}
						return;
					}
				}
				// Releasing or reversing the direction ends the dash and wipes the history so it
				// does not trigger again straight away.
				clearInputHistory(playing);
				setState((byte) 2);
			}
			return;

		case 11:
			// Stagger: waits out waitTimer, then goes to state 2; a 256 request with health above
			// 2 breaks out into state 14 on the same tick, overriding the state 2 switch.
			if (waitTimer > 0) {
				waitTimer--;
			}
			if (waitTimer <= 0) {
				setState((byte) 2);
			}
			if (actionFlags == 256 && health > 2) {
				setState((byte) 14);
			}
			return;

		case 12:
		case 13:
			// Knockback: slides 8 px per frame against the facing direction, shakes on frames 3
			// and 6 and ends in state 8; actors other than the player get 18 ticks of cooldown,
			// which blocks hits and makes them blink.
			if (frameTicks <= 0) {
				frame++;
				if (frame == 3 || frame == 6) {
					stage.setShake(5, 2);
				}
				if (frame >= frameCount) {
					setState((byte) 8);
					if (this != StageScreen.player) {
						cooldown = 18;
					}
				} else {
					if (facing == 4 && GameData.canMoveTo(typeId, posX - 8, posY, stage, isPlayer)) {
						posX -= 8;
					} else if (facing == 3 && GameData.canMoveTo(typeId, posX + 8, posY, stage, isPlayer)) {
						posX += 8;
					}
					frameTicks = GameData.getFrameDuration(animId, frame);
					// With no health left, the last knockback frame hands over to the death state
					// 15 instead of finishing.
					if (frame == frameCount - 1 && health == 0) {
						setState((byte) 15);
					}
				}
			}
			return;

		case 15:
			// Death: after the last frame the actor is removed and, if it is not the player, the
			// stage's enemy count drops by one.
			if (frameTicks <= 0) {
				frame++;
				if (frame >= frameCount) {
					removed = true;
					if (StageScreen.player != this) {
						stage.enemyCount--;
					}
				} else {
					frameTicks = GameData.getFrameDuration(animId, frame);
				}
			}
			return;

		case 16:
			// Delayed knockdown used for hits from animation 100: cooldown is held at 9 while
			// waiting, then state 13 runs.
			cooldown = 9;
			if (waitTimer > 0) {
				waitTimer--;
			}
			if (waitTimer <= 0) {
				setState((byte) 13);
			}
			return;

		default:
			// Unknown states reset to idle.
			setState((byte) 0);
		}
	}

	/**
	 * Per-tick routine for species 1: action codes 16, 32, 64, 8192 and 16384 start the single
	 * lunge attack (state 3), staggers return straight to idle, and knockback states 12 and 13
	 * differ in distance (8 and 11 px) and in when death is decided.
	 */
	private void updateTurret(StageScreen stage, boolean isPlayer) {
		if (frameTicks > 0) {
			frameTicks--;
		}
		switch (state) {
		case 0:
		case 1:
			if (frameTicks <= 0) {
				frame = (frame + 1) % frameCount;
				frameTicks = GameData.getFrameDuration(animId, frame);
			}
			switch (actionFlags) {
			case 0:
				if (state != 0) {
					setState((byte) 0);
				}
				return;

			case 16:
			case 32:
			case 64:
			case 8192:
			case 16384:
				setState((byte) 3);
				return;

			case 512:
				setState((byte) 8);
				return;

			default:
				boolean moved = false;
				if ((actionFlags & 1) != 0) {
					moved = true;
					if (GameData.canMoveTo(typeId, posX, posY - speed, stage, isPlayer)) {
						posY -= speed;
					}
				} else {
					if ((actionFlags & 2) != 0) {
						moved = true;
						if (GameData.canMoveTo(typeId, posX, posY + speed, stage, isPlayer)) {
							posY += speed;
						}
					}
				}
				if ((actionFlags & 4) != 0) {
					if (this == StageScreen.player) {
						setFacing((byte) 3);
					}
					moved = true;
					if (GameData.canMoveTo(typeId, posX - speed, posY, stage, isPlayer)) {
						posX -= speed;
					}
				} else {
					if ((actionFlags & 8) != 0) {
						if (this == StageScreen.player) {
							setFacing((byte) 4);
						}
						moved = true;
						if (GameData.canMoveTo(typeId, posX + speed, posY, stage, isPlayer)) {
							posX += speed;
						}
					}
				}
				if (moved && state != 1) {
					setState((byte) 1);
				}
			}
			return;

		case 3:
			// Heavy lunge: attacking is set on each tick, and frames 2 to 8 move 13 px forward
			// when canMoveTo accepts a point 10 px ahead.
			attacking = true;
			if (frameTicks <= 0) {
				frame++;
				if (frame >= frameCount) {
					// The lunge ends in state 0 directly; species 1 has no state 2 animation.
					setState((byte) 0);
				} else {
					if (frame >= 2 && frame <= 8) {
						if (facing == 4 && GameData.canMoveTo(typeId, posX + 10, posY, stage, isPlayer)) {
							posX += 13;
						} else if (facing == 3 && GameData.canMoveTo(typeId, posX - 10, posY, stage, isPlayer)) {
							posX -= 13;
						}
					}
					frameTicks = GameData.getFrameDuration(animId, frame);
				}
			}
			return;

		case 11:
			if (waitTimer > 0) {
				waitTimer--;
			}
			if (waitTimer <= 0) {
				setState((byte) 0);
			}
			return;

		case 12:
			if (frameTicks <= 0) {
				frame++;
				if (frame == 3) {
					StageScreen.shakeTimer = 5;
					StageScreen.shakeKind = 2;
				}
				if (frame >= frameCount) {
					// State 12 decides between death and recovery when its animation ends, while
					// state 13 below checks on its last frame.
					if (health == 0) {
						setState((byte) 15);
					} else {
						setState((byte) 8);
					}
				} else {
					if (facing == 4 && GameData.canMoveTo(typeId, posX - 8, posY, stage, isPlayer)) {
						posX -= 8;
					} else if (facing == 3 && GameData.canMoveTo(typeId, posX + 8, posY, stage, isPlayer)) {
						posX += 8;
					}
					frameTicks = GameData.getFrameDuration(animId, frame);
				}
			}
			return;

		// Knockback of 11 px per frame, probed 13 px away; it shakes on frame 3.
		case 13:
			if (frameTicks <= 0) {
				frame++;
				if (frame == 3) {
					StageScreen.shakeTimer = 5;
					StageScreen.shakeKind = 2;
				}
				if (frame >= frameCount) {
					setState((byte) 8);
				} else {
					if (facing == 4 && GameData.canMoveTo(typeId, posX - 8 - 5, posY, stage, isPlayer)) {
						posX -= 11;
					} else if (facing == 3 && GameData.canMoveTo(typeId, posX + 8 + 5, posY, stage, isPlayer)) {
						posX += 11;
					}
					frameTicks = GameData.getFrameDuration(animId, frame);
					if (frame == frameCount - 1 && health == 0) {
						setState((byte) 15);
					}
				}
			}
			return;

		case 15:
			if (frameTicks <= 0) {
				frame++;
				if (frame >= frameCount) {
					// The finished death animation removes the actor and lowers stage.enemyCount.
					removed = true;
					stage.enemyCount--;
				} else {
					frameTicks = GameData.getFrameDuration(animId, frame);
				}
			}
			return;

		default:
			setState((byte) 0);
		}
	}

	/**
	 * Per-tick routine for species 2, 3 and 4: codes 16, 32 and 64 map to states 3, 4 and 5, and
	 * 8192 and 16384 also map to 5; these play once and return to idle, and species 4 calls
	 * stage.spawnEffect on frame 3 of each of them.
	 */
	private void updateWalker(StageScreen stage, boolean isPlayer) {
		if (frameTicks > 0) {
			frameTicks--;
		}
		switch (state) {
		case 0:
		case 1:
			if (frameTicks <= 0) {
				frame = (frame + 1) % frameCount;
				frameTicks = GameData.getFrameDuration(animId, frame);
			}
			switch (actionFlags) {
			case 0:
				if (state != 0) {
					setState((byte) 0);
				}
				return;

			case 16:
				setState((byte) 3);
				return;

			case 32:
				setState((byte) 4);
				return;

			case 64:
				setState((byte) 5);
				return;

			case 512:
				setState((byte) 8);
				return;

			case 8192:
			case 16384:
				setState((byte) 5);
				return;

			default:
				boolean moved = false;
				if ((actionFlags & 1) != 0) {
					moved = true;
					if (GameData.canMoveTo(typeId, posX, posY - speed, stage, isPlayer)) {
						posY -= speed;
					}
				} else {
					if ((actionFlags & 2) != 0) {
						moved = true;
						if (GameData.canMoveTo(typeId, posX, posY + speed, stage, isPlayer)) {
							posY += speed;
						}
					}
				}
				if ((actionFlags & 4) != 0) {
					if (this == StageScreen.player) {
						setFacing((byte) 3);
					}
					moved = true;
					if (GameData.canMoveTo(typeId, posX - speed, posY, stage, isPlayer)) {
						posX -= speed;
					}
				} else {
					if ((actionFlags & 8) != 0) {
						if (this == StageScreen.player) {
							setFacing((byte) 4);
						}
						moved = true;
						if (GameData.canMoveTo(typeId, posX + speed, posY, stage, isPlayer)) {
							posX += speed;
						}
					}
				}
				if (moved && state != 1) {
					setState((byte) 1);
				}
			}
			return;

		case 3:
		case 4:
		case 5:
			if (frameTicks <= 0) {
				frame++;
				// Frame 3 is reached once per play-through, so one effect is spawned per attack.
				if (species == 4 && frame == 3) {
					stage.spawnEffect(this);
				}
				if (frame >= frameCount) {
					setState((byte) 0);
				} else {
					frameTicks = GameData.getFrameDuration(animId, frame);
				}
			}
			return;

		case 11:
			if (waitTimer > 0) {
				waitTimer--;
			}
			if (waitTimer <= 0) {
				// State 2 exists only for species 2 (animation 26); for species 3 and 4 setState
				// turns it into 0.
				setState((byte) 2);
			}
			return;

		case 12:
		case 13:
			// Knockback slides 8 px per frame; with no health left, the last frame switches to the
			// death state.
			if (frameTicks <= 0) {
				frame++;
				if (frame >= frameCount) {
					setState((byte) 8);
				} else {
					if (facing == 4 && GameData.canMoveTo(typeId, posX - 8, posY, stage, isPlayer)) {
						posX -= 8;
					} else if (facing == 3 && GameData.canMoveTo(typeId, posX + 8, posY, stage, isPlayer)) {
						posX += 8;
					}
					frameTicks = GameData.getFrameDuration(animId, frame);
					if (frame == frameCount - 1 && health == 0) {
						setState((byte) 15);
					}
				}
			}
			return;

		case 15:
			if (frameTicks <= 0) {
				frame++;
				if (frame >= frameCount) {
					removed = true;
					stage.enemyCount--;
				} else {
					frameTicks = GameData.getFrameDuration(animId, frame);
				}
			}
			return;

		default:
			setState((byte) 0);
		}
	}

	/**
	 * Per-tick routine for species 5, whose attacks are a lunge with wind-up (state 3), a single
	 * play-through (state 4) and a long forward slide (state 5).
	 */
	private void updateSpider(StageScreen stage, boolean isPlayer) {
		if (frameTicks > 0) {
			frameTicks--;
		}
		switch (state) {
		case 0:
		case 1:
			if (frameTicks <= 0) {
				frame = (frame + 1) % frameCount;
				frameTicks = GameData.getFrameDuration(animId, frame);
			}
			switch (actionFlags) {
			case 0:
				if (state != 0) {
					setState((byte) 0);
				}
				return;

			case 16:
				setState((byte) 3);
				return;

			case 32:
				setState((byte) 4);
				return;

			case 64:
				setState((byte) 5);
				return;

			case 512:
				setState((byte) 8);
				return;

			default:
				boolean moved = false;
				if ((actionFlags & 1) != 0) {
					moved = true;
					if (GameData.canMoveTo(typeId, posX, posY - speed, stage, isPlayer)) {
						posY -= speed;
					}
				} else {
					if ((actionFlags & 2) != 0) {
						moved = true;
						if (GameData.canMoveTo(typeId, posX, posY + speed, stage, isPlayer)) {
							posY += speed;
						}
					}
				}
				if ((actionFlags & 4) != 0) {
					if (this == StageScreen.player) {
						setFacing((byte) 3);
					}
					moved = true;
					if (GameData.canMoveTo(typeId, posX - speed, posY, stage, isPlayer)) {
						posX -= speed;
					}
				} else {
					if ((actionFlags & 8) != 0) {
						if (this == StageScreen.player) {
							setFacing((byte) 4);
						}
						moved = true;
						if (GameData.canMoveTo(typeId, posX + speed, posY, stage, isPlayer)) {
							posX += speed;
						}
					}
				}
				if (moved && state != 1) {
					setState((byte) 1);
				}
			}
			return;

		// The first two frame steps pull back 10 px and later ones push 10 px forward, with
		// attacking set on each step.
		case 3:
			if (frameTicks <= 0) {
				frame++;
				attacking = true;
				if (frame >= frameCount) {
					setState((byte) 2);
				} else {
					if (frame < 3) {
						if (facing == 4 && GameData.canMoveTo(typeId, posX - 10, posY, stage, isPlayer)) {
							posX -= 10;
						} else if (facing == 3 && GameData.canMoveTo(typeId, posX + 10, posY, stage, isPlayer)) {
							posX += 10;
						}
					} else {
						if (facing == 4 && GameData.canMoveTo(typeId, posX + 10, posY, stage, isPlayer)) {
							posX += 10;
						} else if (facing == 3 && GameData.canMoveTo(typeId, posX - 10, posY, stage, isPlayer)) {
							posX -= 10;
						}
					}
					frameTicks = GameData.getFrameDuration(animId, frame);
				}
			}
			return;

		case 4:
			advanceFrame();
			return;

		// Non-heavy slide: 6 px per frame before frame 16 and 4 px after, both gated by an 8 px
		// canMoveTo probe.
		case 5:
			if (frameTicks <= 0) {
				frame++;
				attacking = false;
				if (frame >= frameCount) {
					setState((byte) 0);
				} else {
					if (frame < 16) {
						if (facing == 4 && GameData.canMoveTo(typeId, posX + 8, posY, stage, isPlayer)) {
							posX += 6;
						} else if (facing == 3 && GameData.canMoveTo(typeId, posX - 8, posY, stage, isPlayer)) {
							posX -= 6;
						}
					} else {
						if (facing == 4 && GameData.canMoveTo(typeId, posX + 8, posY, stage, isPlayer)) {
							posX += 4;
						} else if (facing == 3 && GameData.canMoveTo(typeId, posX - 8, posY, stage, isPlayer)) {
							posX -= 4;
						}
					}
					frameTicks = GameData.getFrameDuration(animId, frame);
				}
			}
			return;

		case 11:
			if (waitTimer > 0) {
				waitTimer--;
			}
			if (waitTimer <= 0) {
				setState((byte) 2);
			}
			return;

		case 12:
			// Knockback of 8 px per frame; health decides between death and recovery when the
			// animation ends.
			if (frameTicks <= 0) {
				frame++;
				if (frame >= frameCount) {
					if (health == 0) {
						setState((byte) 15);
					} else {
						setState((byte) 8);
					}
				} else {
					if (facing == 4 && GameData.canMoveTo(typeId, posX - 8, posY, stage, isPlayer)) {
						posX -= 8;
					} else if (facing == 3 && GameData.canMoveTo(typeId, posX + 8, posY, stage, isPlayer)) {
						posX += 8;
					}
					frameTicks = GameData.getFrameDuration(animId, frame);
				}
			}
			return;

		case 13:
			// Knockback of 11 px per frame, probed 13 px away; death is decided on the last frame.
			if (frameTicks <= 0) {
				frame++;
				if (frame >= frameCount) {
					setState((byte) 8);
				} else {
					if (facing == 4 && GameData.canMoveTo(typeId, posX - 8 - 5, posY, stage, isPlayer)) {
						posX -= 11;
					} else if (facing == 3 && GameData.canMoveTo(typeId, posX + 8 + 5, posY, stage, isPlayer)) {
						posX += 11;
					}
					frameTicks = GameData.getFrameDuration(animId, frame);
					if (frame == frameCount - 1 && health == 0) {
						setState((byte) 15);
					}
				}
			}
			return;

		case 15:
			if (frameTicks <= 0) {
				frame++;
				if (frame >= frameCount) {
					removed = true;
					stage.enemyCount--;
				} else {
					frameTicks = GameData.getFrameDuration(animId, frame);
				}
			}
			return;

		default:
			setState((byte) 0);
		}
	}

	/**
	 * Per-tick routine for species 6: the same combo and dash handling as species 0 with
	 * animations 65 to 68, plus a backstep (state 10), a heavy lunge in states 6 and 14, and AI
	 * follow-ups decided in states 8 and 11.
	 */
	private void updateDiver(StageScreen stage, boolean isPlayer) {
		if (frameTicks > 0) {
			frameTicks--;
		}
		switch (state) {
		case 0:
		case 1:
		case 2:
			if (frameTicks <= 0) {
				frame = (frame + 1) % frameCount;
				frameTicks = GameData.getFrameDuration(animId, frame);
			}
			switch (actionFlags) {
			case 0:
				if (state == 1) {
					setState((byte) 2);
				} else {
					if (state != 0) {
						setState((byte) 0);
					}
				}
				return;

			case 16:
				setState((byte) 3);
				return;

			case 32:
				setState((byte) 4);
				return;

			case 64:
				setState((byte) 5);
				return;

			case 512:
				setState((byte) 8);
				return;

			// These codes start the backstep, state 10, instead of an attack.
			case 8192:
			case 16384:
				setState((byte) 10);
				return;

			case 256:
				if (health > 2) {
					charging = true;
					setState((byte) 14);
				}
				return;

			case 128:
				setState((byte) 9);
				return;

			default:
				boolean moved = false;
				if ((actionFlags & 1) != 0) {
					moved = true;
					if (GameData.canMoveTo(typeId, posX, posY - speed, stage, isPlayer)) {
						posY -= speed;
					}
				} else {
					if ((actionFlags & 2) != 0) {
						moved = true;
						if (GameData.canMoveTo(typeId, posX, posY + speed, stage, isPlayer)) {
							posY += speed;
						}
					}
				}
				if ((actionFlags & 4) != 0) {
					if (this == StageScreen.player) {
						setFacing((byte) 3);
					}
					if (peekInput(-1) == 4 && peekInput(-2) == 4) {
						setState((byte) 9);
					} else {
						moved = true;
						if (GameData.canMoveTo(typeId, posX - speed, posY, stage, isPlayer)) {
							posX -= speed;
						}
					}
				} else {
					if ((actionFlags & 8) != 0) {
						if (this == StageScreen.player) {
							setFacing((byte) 4);
						}
						if (peekInput(-1) == 8 && peekInput(-2) == 8) {
							setState((byte) 9);
						} else {
							moved = true;
							if (GameData.canMoveTo(typeId, posX + speed, posY, stage, isPlayer)) {
								posX += speed;
							}
						}
					}
				}
				if (moved && state != 1) {
					setState((byte) 1);
				}
			}
			return;

		case 3:
			if (frameTicks <= 0) {
				frame++;
				// Same combo chaining as species 0, using animations 65 to 68 and a 6 px creep in
				// the finisher.
				if (playing && struck) {
					// Count repeated attack presses to chain into the next combo stage
					int presses;
					for (presses = 0; peekInput(-1 - presses) == 16 && presses < 4; presses++) {
					}
					if (animId == 65 && presses > 1) {
						struck = false;
						animId = 66;
						resetFrame();
					} else {
						if (animId == 66 && presses > 2) {
							struck = false;
							animId = 67;
							resetFrame();
						} else {
							if (animId == 67 && presses > 3) {
								struck = false;
								animId = 68;
								attacking = true;
								resetFrame();
								clearInputHistory(playing);
							}
						}
					}
				}
				if (frame >= frameCount) {
					setState((byte) 2);
				} else {
					if (animId == 68) {
						if (facing == 4 && GameData.canMoveTo(typeId, posX + 6, posY, stage, isPlayer)) {
							posX += 6;
						} else if (facing == 3 && GameData.canMoveTo(typeId, posX - 6, posY, stage, isPlayer)) {
							posX -= 6;
						}
					}
					frameTicks = GameData.getFrameDuration(animId, frame);
				}
			}
			return;

		case 5:
			// State 5 sets the heavy flag and falls through into state 4's single play-through.
			attacking = true;
		case 4:
			advanceFrame();
			return;

		case 6:
		case 14:
			// Heavy lunge of 9 px per frame, probed 8 px ahead.
			if (frameTicks <= 0) {
				frame++;
				attacking = true;
				if (frame >= frameCount) {
					setState((byte) 2);
				} else {
					if (facing == 4 && GameData.canMoveTo(typeId, posX + 8, posY, stage, isPlayer)) {
						posX += 9;
					} else if (facing == 3 && GameData.canMoveTo(typeId, posX - 8, posY, stage, isPlayer)) {
						posX -= 9;
					}
					frameTicks = GameData.getFrameDuration(animId, frame);
				}
			}
			return;

		case 8:
			// For AI actors the recovery state chooses the next move at once: in reach it enters
			// mode 4 with phase -3, which decideRetreat turns into codes 32 then 64, and attacks
			// with state 3; otherwise it re-approaches with a dash. advanceFrame then runs on the
			// new state's first frame.
			if (!isPlayer) {
				if (GameData.absInt(StageScreen.player.posX - posX) < attackRanges[species][0]
						&& GameData.absInt(StageScreen.player.posY - posY) < verticalRanges[species]) {
					setMode((byte) 4);
					phase = -3;
					setState((byte) 3);
				} else {
					setMode((byte) 2);
					setState((byte) 9);
				}
			}
			advanceFrame();
			return;

		case 9:
			// Dash moves speed per frame while probing twice that distance.
			if (frameTicks <= 0) {
				frame++;
				if (frame >= frameCount) {
					setState((byte) 0);
				} else {
					if (facing == 4 && GameData.canMoveTo(typeId, posX + speed * 2, posY, stage, isPlayer)) {
						posX += speed;
					} else if (facing == 3 && GameData.canMoveTo(typeId, posX - speed * 2, posY, stage, isPlayer)) {
						posX -= speed;
					}
					frameTicks = GameData.getFrameDuration(animId, frame);
				}
			}
			return;

		case 10:
			// Backstep moves speed per frame against the facing direction, probing twice that
			// distance.
			if (frameTicks <= 0) {
				frame++;
				if (frame >= frameCount) {
					setState((byte) 0);
				} else {
					if (facing == 4 && GameData.canMoveTo(typeId, posX - speed * 2, posY, stage, isPlayer)) {
						posX -= speed;
					} else if (facing == 3 && GameData.canMoveTo(typeId, posX + speed * 2, posY, stage, isPlayer)) {
						posX += speed;
					}
					frameTicks = GameData.getFrameDuration(animId, frame);
				}
			}
			return;

		case 11:
			if (waitTimer > 0) {
				// Stagger drains two per tick, so waitTimer 5 ends on the third tick (5, 3, 1,
				// -1).
				waitTimer -= 2;
			}
			if (waitTimer <= 0) {
				// AI actors leave the stagger into an attack sequence at phase 0; setMode resets
				// phase to -1, so phase is set afterwards. At posY 120 or less they switch to mode
				// 3 instead.
				if (!isPlayer) {
					setMode((byte) 4);
					phase = 0;
				}
				setState((byte) 2);
				if (posY <= 120 && !isPlayer) {
					setMode((byte) 3);
				}
			}
			if (actionFlags == 256 && health > 2) {
				setState((byte) 14);
			}
			return;

		case 12:
			if (frameTicks <= 0) {
				frame++;
				if (frame == 3) {
					StageScreen.shakeTimer = 5;
					StageScreen.shakeKind = 2;
				}
				if (frame >= frameCount) {
					if (health == 0) {
						setState((byte) 15);
					} else {
						setState((byte) 8);
						// Recovery invulnerability applies on difficulty levels other than 0.
						if (this != StageScreen.player && Game.difficulty != 0) {
							cooldown = 18;
						}
					}
				} else {
					if (facing == 4 && GameData.canMoveTo(typeId, posX - 8, posY, stage, isPlayer)) {
						posX -= 8;
					} else if (facing == 3 && GameData.canMoveTo(typeId, posX + 8, posY, stage, isPlayer)) {
						posX += 8;
					}
					frameTicks = GameData.getFrameDuration(animId, frame);
				}
			}
			return;

		case 13:
			if (frameTicks <= 0) {
				frame++;
				if (frame == 3) {
					// Knockback shakes on frame 3 and slides 11 px per frame; death is decided on
					// the last frame.
					stage.setShake(5, 2);
				}
				if (frame >= frameCount) {
					setState((byte) 8);
					if (this != StageScreen.player && Game.difficulty != 0) {
						cooldown = 18;
					}
				} else {
					if (facing == 4 && GameData.canMoveTo(typeId, posX - 8 - 5, posY, stage, isPlayer)) {
						posX -= 11;
					} else if (facing == 3 && GameData.canMoveTo(typeId, posX + 8 + 5, posY, stage, isPlayer)) {
						posX += 11;
					}
					frameTicks = GameData.getFrameDuration(animId, frame);
					if (frame == frameCount - 1 && health == 0) {
						setState((byte) 15);
					}
				}
			}
			return;

		case 15:
			if (frameTicks <= 0) {
				frame++;
				if (frame >= frameCount) {
					removed = true;
					if (StageScreen.player != this) {
						stage.enemyCount--;
					}
				} else {
					frameTicks = GameData.getFrameDuration(animId, frame);
				}
			}
			return;

		case 16:
			if (waitTimer > 0) {
				waitTimer--;
			}
			if (waitTimer <= 0) {
				setState((byte) 13);
			}
			return;

		default:
			setState((byte) 0);
		}
	}

	/**
	 * Per-tick routine for species 7: heavy attacks with screen shake on fixed frames, a moving
	 * attack in state 6, and follow-ups in states 8 and 11 that restart approach or an attack
	 * sequence.
	 */
	private void updateSentry(StageScreen stage, boolean isPlayer) {
		if (frameTicks > 0) {
			frameTicks--;
		}
		switch (state) {
		case 0:
		case 1:
			if (frameTicks <= 0) {
				frame = (frame + 1) % frameCount;
				frameTicks = GameData.getFrameDuration(animId, frame);
			}
			switch (actionFlags) {
			case 0:
				if (state != 0) {
					setState((byte) 0);
				}
				return;

			case 16:
				setState((byte) 3);
				return;

			case 32:
				setState((byte) 4);
				return;

			case 64:
				setState((byte) 5);
				return;

			case 512:
				setState((byte) 8);
				return;

			case 8192:
				setState((byte) 6);
				return;

			case 256:
				setState((byte) 14);
				return;

			default:
				boolean moved = false;
				if ((actionFlags & 1) != 0) {
					moved = true;
					if (GameData.canMoveTo(typeId, posX, posY - speed, stage, isPlayer)) {
						posY -= speed;
					}
				} else {
					if ((actionFlags & 2) != 0) {
						moved = true;
						if (GameData.canMoveTo(typeId, posX, posY + speed, stage, isPlayer)) {
							posY += speed;
						}
					}
				}
				if ((actionFlags & 4) != 0) {
					if (this == StageScreen.player) {
						setFacing((byte) 3);
					}
					moved = true;
					if (GameData.canMoveTo(typeId, posX - speed, posY, stage, isPlayer)) {
						posX -= speed;
					}
				} else {
					if ((actionFlags & 8) != 0) {
						if (this == StageScreen.player) {
							setFacing((byte) 4);
						}
						moved = true;
						if (GameData.canMoveTo(typeId, posX + speed, posY, stage, isPlayer)) {
							posX += speed;
						}
					}
				}
				if (moved && state != 1) {
					setState((byte) 1);
				}
			}
			return;

		case 3:
		case 14:
			// States 3 and 14 share the heavy attack that shakes on frame 3.
			if (frameTicks <= 0) {
				frame++;
				attacking = true;
				if (frame == 3) {
					StageScreen.shakeTimer = 5;
					StageScreen.shakeKind = 2;
				}
				if (frame >= frameCount) {
					setState((byte) 0);
				} else {
					frameTicks = GameData.getFrameDuration(animId, frame);
				}
			}
			return;

		case 4:
			if (frameTicks <= 0) {
				frame++;
				attacking = true;
				if (frame == 6) {
					StageScreen.shakeTimer = 5;
					StageScreen.shakeKind = 2;
				}
				if (frame >= frameCount) {
					setState((byte) 0);
				} else {
					frameTicks = GameData.getFrameDuration(animId, frame);
				}
			}
			return;

		case 5:
			if (frameTicks <= 0) {
				frame++;
				attacking = true;
				// This attack shakes on frames 4, 8 and 9.
				if (frame == 4 || frame == 8 || frame == 9) {
					StageScreen.shakeTimer = 5;
					StageScreen.shakeKind = 2;
				}
				if (frame >= frameCount) {
					setState((byte) 0);
				} else {
					frameTicks = GameData.getFrameDuration(animId, frame);
				}
			}
			return;

		case 6:
			if (frameTicks <= 0) {
				frame++;
				if (frame == 27) {
					StageScreen.shakeTimer = 5;
					StageScreen.shakeKind = 2;
				}
				if (frame >= frameCount) {
					setState((byte) 0);
				} else {
					// Moves 4 px per frame on frames 7 to 11 and 16 to 20; the shake comes on
					// frame 27.
					if ((frame >= 7 && frame <= 11) || (frame >= 16 && frame <= 20)
							|| (frame >= 16 && frame <= 20)) {
						if (facing == 4 && GameData.canMoveTo(typeId, posX + 4, posY, stage, isPlayer)) {
							posX += 4;
						} else if (facing == 3 && GameData.canMoveTo(typeId, posX - 4, posY, stage, isPlayer)) {
							posX -= 4;
						}
					}
					frameTicks = GameData.getFrameDuration(animId, frame);
				}
			}
			return;

		case 8:
			// Recovery picks the next action for this species without an isPlayer check: within
			// reach it attacks at once, otherwise it resumes approach.
			if (GameData.absInt(StageScreen.player.posX - posX) < attackRanges[species][0]
					&& GameData.absInt(StageScreen.player.posY - posY) < verticalRanges[species]) {
				setMode((byte) 2);
				setState((byte) 3);
			} else {
				setMode((byte) 2);
			}
			advanceFrame();
			return;

		case 11:
			if (waitTimer > 0) {
				waitTimer--;
			}
			if (waitTimer <= 0) {
				// After a stagger the planner gets attack mode at phase 0; setState(2) resolves to
				// state 0 for species 7.
				setMode((byte) 4);
				phase = 0;
				setState((byte) 2);
			}
			return;

		case 12:
			if (frameTicks <= 0) {
				frame++;
				if (frame == 3) {
					StageScreen.shakeTimer = 5;
					StageScreen.shakeKind = 2;
				}
				if (frame >= frameCount) {
					if (health == 0) {
						setState((byte) 15);
					} else {
						setState((byte) 8);
						if (this != StageScreen.player && Game.difficulty != 0) {
							cooldown = 18;
						}
					}
				} else {
					// Knockback slides only during the first three frame steps.
					if (frame < 4) {
						if (facing == 4 && GameData.canMoveTo(typeId, posX - 8, posY, stage, isPlayer)) {
							posX -= 8;
						} else if (facing == 3 && GameData.canMoveTo(typeId, posX + 8, posY, stage, isPlayer)) {
							posX += 8;
						}
					}
					frameTicks = GameData.getFrameDuration(animId, frame);
				}
			}
			return;

		case 13:
			if (frameTicks <= 0) {
				frame++;
				if (frame == 3) {
					StageScreen.shakeTimer = 5;
					StageScreen.shakeKind = 2;
				}
				if (frame >= frameCount) {
					setState((byte) 8);
					if (this != StageScreen.player && Game.difficulty != 0) {
						cooldown = 18;
					}
				} else {
					if (frame < 4) {
						if (facing == 4 && GameData.canMoveTo(typeId, posX - 8 - 5, posY, stage, isPlayer)) {
							posX -= 11;
						} else if (facing == 3 && GameData.canMoveTo(typeId, posX + 8 + 5, posY, stage, isPlayer)) {
							posX += 11;
						}
					}
					frameTicks = GameData.getFrameDuration(animId, frame);
					if (frame == frameCount - 1 && health == 0) {
						setState((byte) 15);
					}
				}
			}
			return;

		case 15:
			if (frameTicks <= 0) {
				frame++;
				if (frame >= frameCount) {
					removed = true;
					stage.enemyCount--;
				} else {
					frameTicks = GameData.getFrameDuration(animId, frame);
				}
			}
			return;

		default:
			setState((byte) 0);
		}
	}

	/**
	 * Per-tick routine for species 8, including the split attack in states 6 and 14, which moves
	 * the two copies in StageScreen.sharedActors along with this actor.
	 */
	private void updateCharger(StageScreen stage, boolean isPlayer) {
		if (frameTicks > 0) {
			frameTicks--;
		}
		switch (state) {
		case 0:
		case 1:
			if (frameTicks <= 0) {
				frame = (frame + 1) % frameCount;
				frameTicks = GameData.getFrameDuration(animId, frame);
			}
			switch (actionFlags) {
			case 0:
				if (state != 0) {
					setState((byte) 0);
				}
				return;

			case 16:
				setState((byte) 3);
				return;

			case 32:
				setState((byte) 4);
				return;

			case 64:
				setState((byte) 5);
				return;

			case 512:
				setState((byte) 8);
				return;

			case 8192:
				setState((byte) 6);
				return;

			case 256:
				setState((byte) 14);
				return;

			case 128:
				setState((byte) 9);
				return;

			default:
				boolean moved = false;
				if ((actionFlags & 1) != 0) {
					moved = true;
					if (GameData.canMoveTo(typeId, posX, posY - speed, stage, isPlayer)) {
						posY -= speed;
					}
				} else {
					if ((actionFlags & 2) != 0) {
						moved = true;
						if (GameData.canMoveTo(typeId, posX, posY + speed, stage, isPlayer)) {
							posY += speed;
						}
					}
				}
				if ((actionFlags & 4) != 0) {
					if (this == StageScreen.player) {
						setFacing((byte) 3);
					}
					if (peekInput(-1) == 4 && peekInput(-2) == 4) {
						setState((byte) 9);
					} else {
						moved = true;
						if (GameData.canMoveTo(typeId, posX - speed, posY, stage, isPlayer)) {
							posX -= speed;
						}
					}
				} else {
					if ((actionFlags & 8) != 0) {
						if (this == StageScreen.player) {
							setFacing((byte) 4);
						}
						if (peekInput(-1) == 8 && peekInput(-2) == 8) {
							setState((byte) 9);
						} else {
							moved = true;
							if (GameData.canMoveTo(typeId, posX + speed, posY, stage, isPlayer)) {
								posX += speed;
							}
						}
					}
				}
				if (moved && state != 1) {
					setState((byte) 1);
				}
			}
			return;

		case 3:
			attacking = true;
			advanceFrame();
			return;

		case 4:
			if (frameTicks <= 0) {
				frame++;
				// Each frame step resets the player's waitTimer to 2, keeping a player in a
				// waitTimer-driven state (11 or 16) there until this animation ends.
				StageScreen.player.waitTimer = 2;
				if (frame >= frameCount) {
					setState((byte) 2);
				} else {
					frameTicks = GameData.getFrameDuration(animId, frame);
				}
			}
			return;

		case 5:
			if (frameTicks <= 0) {
				frame++;
				attacking = true;
				if (frame >= frameCount) {
					setState((byte) 2);
				} else {
					if (frame >= 3 && frame <= 5) {
						if (facing == 4 && GameData.canMoveTo(typeId, posX + 2, posY, stage, isPlayer)) {
							posX += 2;
						} else if (facing == 3 && GameData.canMoveTo(typeId, posX - 2, posY, stage, isPlayer)) {
							posX -= 2;
						}
					}
					frameTicks = GameData.getFrameDuration(animId, frame);
				}
			}
			return;

		case 6:
		case 14:
			if (frameTicks <= 0) {
				frame++;
				// Requires sharedActors[0] and [1] to hold the copies made by decideSpread; the
				// three parts advance one frame together, and each lunges by stepOffsets while the
				// shared frame is inside its own window, so a slot 1 copy (window 19 to 22) moves
				// 22 px when the frame is 20.
				StageScreen.sharedActors[0].frame++;
				StageScreen.sharedActors[1].frame++;
				attacking = true;
				if (frame >= frameCount) {
					setState((byte) 0);
				} else {
					if (frame == 17) {
						StageScreen.shakeTimer = 5;
						StageScreen.shakeKind = 2;
					}
					if (frame >= startFrame && frame <= endFrame) {
						// The canMoveTo probe looks attackRanges[8][3] ahead of the part, not the
						// step distance.
						if (facing == 4
								&& GameData.canMoveTo(typeId, posX + attackRanges[8][3], posY, stage, isPlayer)) {
							posX += stepOffsets[frame - startFrame];
						} else if (facing == 3
								&& GameData.canMoveTo(typeId, posX - attackRanges[8][3], posY, stage, isPlayer)) {
							posX -= stepOffsets[frame - startFrame];
						}
					}
					if (frame >= StageScreen.sharedActors[0].startFrame
							&& frame <= StageScreen.sharedActors[0].endFrame) {
						if (facing == 4
								&& GameData.canMoveTo(StageScreen.sharedActors[0].typeId,
										StageScreen.sharedActors[0].posX + attackRanges[8][3],
										StageScreen.sharedActors[0].posY, stage, isPlayer)) {
							StageScreen.sharedActors[0].posX += stepOffsets[frame
									- StageScreen.sharedActors[0].startFrame];
						} else if (facing == 3
								&& GameData.canMoveTo(StageScreen.sharedActors[0].typeId,
										StageScreen.sharedActors[0].posX - attackRanges[8][3],
										StageScreen.sharedActors[0].posY, stage, isPlayer)) {
							StageScreen.sharedActors[0].posX -= stepOffsets[frame
									- StageScreen.sharedActors[0].startFrame];
						}
					}
					if (frame >= StageScreen.sharedActors[1].startFrame
							&& frame <= StageScreen.sharedActors[1].endFrame) {
						if (facing == 4
								&& GameData.canMoveTo(StageScreen.sharedActors[1].typeId,
										StageScreen.sharedActors[1].posX + attackRanges[8][3],
										StageScreen.sharedActors[1].posY, stage, isPlayer)) {
							StageScreen.sharedActors[1].posX += stepOffsets[frame
									- StageScreen.sharedActors[1].startFrame];
						} else if (facing == 3
								&& GameData.canMoveTo(StageScreen.sharedActors[1].typeId,
										StageScreen.sharedActors[1].posX - attackRanges[8][3],
										StageScreen.sharedActors[1].posY, stage, isPlayer)) {
							StageScreen.sharedActors[1].posX -= stepOffsets[frame
									- StageScreen.sharedActors[1].startFrame];
						}
					}
					frameTicks = GameData.getFrameDuration(animId, frame);
				}
			}
			return;

		case 8:
			// Recovery: within reach it attacks at once, otherwise it dashes toward the player.
			if (GameData.absInt(StageScreen.player.posX - posX) < attackRanges[species][0]
					&& GameData.absInt(StageScreen.player.posY - posY) < verticalRanges[species]) {
				setMode((byte) 2);
				setState((byte) 3);
			} else {
				setMode((byte) 2);
				setState((byte) 9);
			}
			advanceFrame();
			return;

		case 9:
			if (frameTicks <= 0) {
				frame++;
				// cooldown is refreshed to 2 on each frame step of the dash, which keeps
				// attackNeighbors from letting others hit it while the value stays above zero.
				cooldown = 2;
				if (frame >= frameCount) {
					setState((byte) 0);
				} else {
					if (facing == 4 && GameData.canMoveTo(typeId, posX + speed * 2, posY, stage, isPlayer)) {
						posX += speed;
					} else if (facing == 3 && GameData.canMoveTo(typeId, posX - speed * 2, posY, stage, isPlayer)) {
						posX -= speed;
					}
					frameTicks = GameData.getFrameDuration(animId, frame);
				}
			}
			return;

		case 11:
			if (waitTimer > 0) {
				waitTimer--;
			}
			if (waitTimer <= 0) {
				// After a stagger the planner gets attack mode at phase 0, and the actor returns
				// to state 2, which resolves to 0 for species 8.
				setMode((byte) 4);
				phase = 0;
				setState((byte) 2);
			}
			return;

		case 12:
			if (frameTicks <= 0) {
				frame++;
				// Knockback shakes on frame 4 and slides 8 px per frame.
				if (frame == 4) {
					stage.setShake(5, 2);
				}
				if (frame >= frameCount) {
					if (health == 0) {
						setState((byte) 15);
					} else {
						setState((byte) 8);
						if (this != StageScreen.player && Game.difficulty != 0) {
							cooldown = 18;
						}
					}
				} else {
					if (facing == 4 && GameData.canMoveTo(typeId, posX - 8, posY, stage, isPlayer)) {
						posX -= 8;
					} else if (facing == 3 && GameData.canMoveTo(typeId, posX + 8, posY, stage, isPlayer)) {
						posX += 8;
					}
					frameTicks = GameData.getFrameDuration(animId, frame);
				}
			}
			return;

		case 13:
			if (frameTicks <= 0) {
				frame++;
				// Knockback shakes on frame 4 and slides 11 px per frame; death is decided on the
				// last frame.
				if (frame == 4) {
					stage.setShake(5, 2);
				}
				if (frame >= frameCount) {
					setState((byte) 8);
					if (this != StageScreen.player && Game.difficulty != 0) {
						cooldown = 18;
					}
				} else {
					if (facing == 4 && GameData.canMoveTo(typeId, posX - 8 - 5, posY, stage, isPlayer)) {
						posX -= 11;
					} else if (facing == 3 && GameData.canMoveTo(typeId, posX + 8 + 5, posY, stage, isPlayer)) {
						posX += 11;
					}
					frameTicks = GameData.getFrameDuration(animId, frame);
					if (frame == frameCount - 1 && health == 0) {
						setState((byte) 15);
					}
				}
			}
			return;

		case 15:
			if (frameTicks <= 0) {
				frame++;
				if (frame >= frameCount) {
					removed = true;
					stage.enemyCount--;
				} else {
					frameTicks = GameData.getFrameDuration(animId, frame);
				}
			}
			return;

		default:
			setState((byte) 0);
		}
	}

	/**
	 * Species 9 object: loops its idle animation while transitionTimer counts down, then plays its
	 * state 11 animation once and removes itself; with transitionTimer at 0 it waits until
	 * receiveHit switches it to state 11.
	 */
	private void updateCountdown(StageScreen stage, boolean isPlayer) {
		if (frameTicks > 0) {
			frameTicks--;
		}
		switch (state) {
		case 0:
			if (frameTicks <= 0) {
				frame = (frame + 1) % frameCount;
				frameTicks = GameData.getFrameDuration(animId, frame);
			}
			// Decrement-and-test switches to state 11 exactly once, when the timer steps from 1 to
			// 0.
			if (transitionTimer > 0 && --transitionTimer == 0) {
				setState((byte) 11);
			}
			return;

		case 11:
			if (frameTicks <= 0) {
				frame++;
				if (frame >= frameCount) {
					removed = true;
					done = true;
				} else {
					frameTicks = GameData.getFrameDuration(animId, frame);
				}
			}
			return;
		}
	}

	/**
	 * Species 11 object: in state 0 it moves 15 px per tick in its facing direction and is removed
	 * once more than 40 px past the edge of the 240 px view it is heading for; states 11 and 12
	 * play once and remove it.
	 */
	private void updateScroller(StageScreen stage, boolean isPlayer) {
		if (frameTicks > 0) {
			frameTicks--;
		}
		switch (state) {
		case 0:
			if (facing == 4) {
				posX += 15;
				if (posX > stage.cameraX + 240 + 40) {
					removed = true;
					done = true;
				}
			} else {
				posX -= 15;
				if (posX < stage.cameraX - 40) {
					removed = true;
					done = true;
				}
			}
			return;

		case 11:
		case 12:
			if (frameTicks <= 0) {
				frame++;
				if (frame >= frameCount) {
					setState((byte) 0);
					removed = true;
					done = true;
				} else {
					frameTicks = GameData.getFrameDuration(animId, frame);
				}
			}
			return;

		default:
			return;
		}
	}

	/**
	 * Species 12 object: waits in state 0 until the player is within sightRange horizontally, then
	 * plays its state 3 animation once as a heavy hit and holds the last frame with done set and
	 * removed left false, so it stays drawn but does not trigger again.
	 */
	private void updateWaiter(StageScreen stage, boolean isPlayer) {
		if (frameTicks > 0) {
			frameTicks--;
		}
		switch (state) {
		case 0:
			int dx = StageScreen.player.posX - posX;
			int dist = GameData.absInt(dx);
			if (dist < sightRange) {
				if (!done) {
					setState((byte) 3);
					attacking = true;
				}
			}
			return;

		case 3:
			if (frameTicks <= 0) {
				if (!done) {
					frame++;
					if (frame >= frameCount) {
						removed = false;
						done = true;
						frame = frameCount - 1;
					} else {
						frameTicks = GameData.getFrameDuration(animId, frame);
					}
				}
			}
			return;

		default:
			return;
		}
	}

	/**
	 * Species 10 object in state 11: when the animation ends, typeId 10 disappears while typeId 11
	 * to 14 become species 9 objects with typeId 6 to 9 and a 120-tick countdown. setState(0) runs
	 * after the species change, so typeId 12 becomes species 9 typeId 7 with animation 114.
	 */
	private void updateMorph(StageScreen stage, boolean isPlayer) {
		if (frameTicks > 0) {
			frameTicks--;
		}
		switch (state) {
		case 11:
			if (frameTicks <= 0) {
				frame++;
				if (frame >= frameCount) {
					switch (typeId) {
					case 10:
						removed = true;
						done = true;
						break;
					case 11:
						species = 9;
						typeId = 6;
						transitionTimer = 120;
						break;
					case 12:
						species = 9;
						typeId = 7;
						transitionTimer = 120;
						break;
					case 13:
						species = 9;
						typeId = 8;
						transitionTimer = 120;
						break;
					case 14:
						species = 9;
						typeId = 9;
						transitionTimer = 120;
						break;
					}
					setState((byte) 0);
				} else {
					frameTicks = GameData.getFrameDuration(animId, frame);
				}
			}
			return;
		}
	}

	/**
	 * Plays the hit effect once at its own frame rate, independent of the body animation, and
	 * clears effectId after the last frame.
	 */
	private void updateEffect() {
		if (effectId == -1) {
			return;
		}
		if (effectTimer > 0) {
			effectTimer--;
		}
		if (effectTimer <= 0) {
			effectFrame++;
			if (effectFrame >= effectFrameCount) {
				effectId = -1;
			} else {
				effectTimer = GameData.getFrameDuration(effectId, effectFrame);
			}
		}
	}

	/**
	 * Per-tick entry point. The order matters: cooldown ticks down, the player reads input or an
	 * AI plans, the hit effect advances, the species routine consumes actionFlags, mode 6 handles
	 * leaving the stage, and finally one-shot action codes are cleared.
	 */
	public final void update(StageScreen stage) {
		if (removed) {
			return;
		}
		if (cooldown > 0) {
			cooldown--;
		}
		boolean isPlayer = this == StageScreen.player;
		if (isPlayer) {
			handlePlayerInput(stage);
		} else if (StageScreen.player.playing && !StageScreen.player.done) {
			if (species != 9) {
				chooseAction(stage);
			}
		}
		updateEffect();
		switch (species) {
		case 0:
			updateStandard(stage, isPlayer);
			break;
		case 1:
			updateTurret(stage, isPlayer);
			break;
		case 2:
		case 3:
		case 4:
			updateWalker(stage, isPlayer);
			break;
		case 5:
			updateSpider(stage, isPlayer);
			break;
		case 6:
			updateDiver(stage, isPlayer);
			break;
		case 7:
			updateSentry(stage, isPlayer);
			break;
		case 8:
			updateCharger(stage, isPlayer);
			break;
		case 9:
			updateCountdown(stage, isPlayer);
			break;
		case 10:
			updateMorph(stage, isPlayer);
			break;
		case 11:
			updateScroller(stage, isPlayer);
			break;
		case 12:
			updateWaiter(stage, isPlayer);
			break;
		}
		// Mode 6, set by startCharge, doubles speed from baseSpeeds each tick; for species 5 and
		// below, leaving the stage.spawnLeft to spawnRight span removes the actor and lowers the
		// enemy count.
		if (mode == 6) {
			speed = 2 * baseSpeeds[species];
			if ((posX > stage.spawnRight || posX < stage.spawnLeft) && (species <= 5)) {
				removed = true;
				stage.enemyCount--;
			}
		}
		// Action codes such as 16 or 512 are cleared after one tick so they cause one state
		// change; movement bits and the dash code 128 stay set, so planner decisions persist until
		// replaced. Combined values like 5 (up and left) take the default branch and are kept too.
		switch (actionFlags) {
		default:
			return;

		case 1:
		case 2:
		case 4:
		case 8:
		case 128:
			return;

		case 16:
		case 32:
		case 64:
		case 256:
		case 512:
		case 1024:
		case 2048:
		case 8192:
		case 16384:
			actionFlags = 0;
			return;

		case 0:
			return;
		}
	}

	/**
	 * Shared play-once step: advances when the frame timer expires and ends in setState(2), which
	 * species without a state 2 animation turn into state 0.
	 */
	private void advanceFrame() {
		if (frameTicks <= 0) {
			frame++;
			if (frame >= frameCount) {
				setState((byte) 2);
			} else {
				frameTicks = GameData.getFrameDuration(animId, frame);
			}
		}
	}

	/**
	 * Draws image 65 centred on the actor and 15 px above its screen y (posY - camY + 60 - 75),
	 * bobbing by animTick / 4.
	 */
	public final void drawIndicator(SpriteRenderer renderer, int camX, int camY) {
		renderer.drawImage(65, (posX - camX) - (GameData.imageWidths[65] / 2),
				(((posY - camY) + 60) - 75) + (animTick / 4));
		animTick++;
		if (animTick > 7) {
			animTick = 0;
		}
	}

	/**
	 * Draws image 66 centred on the actor with its bottom 55 px above the actor's screen y, using
	 * the same bob.
	 */
	public final void drawHoverMarker(SpriteRenderer renderer, int camX, int camY) {
		renderer.drawImage(66, (posX - camX) - (GameData.imageWidths[66] / 2),
				(((posY - camY) - GameData.imageHeights[66]) - 55) + 60 + (animTick / 4));
		animTick++;
		if (animTick > 7) {
			animTick = 0;
		}
	}

	/**
	 * Skips the actor on blink ticks (cooldown % 3 == 2) or once removed, except in states 13 and
	 * 16, which draw regardless; cooldown 18, 17, 16 gives draw, skip, draw.
	 */
	public final void draw(SpriteRenderer renderer, int camX, int camY) {
		if (!((cooldown % 3 <= 1) && !removed) && state != 16 && state != 13) {
			return;
		}
		// After this shift, screen y is posY - camY + 60 as in the other draw methods; actors more
		// than 40 px outside the 240 by 320 view are culled.
		camY -= 60;
		if (posX < camX - 40 || posX > camX + 240 + 40) {
			return;
		}
		if (posY < camY - 40 || posY > camY + 320 + 40) {
			return;
		}
		renderer.setColorValue(0x444444);
		// In the split attack the parts are painted by slot from 2 down to -2, so higher slots,
		// placed 16 px further up per slot, are painted first and lower ones overlap them; a part
		// appears once the main frame reaches its drawFrom, and all three use this actor's mirror.
		if (species == 8 && state == 6) {
			// Draw the three parts back to front by their slot
			for (int slotIndex = 2; slotIndex != -3; slotIndex--) {
				if (slot == slotIndex) {
					if (frame >= drawFrom) {
						GameData.drawBodyParts(renderer, animId, frame, (posX - camX) + StageScreen.shakeX,
								(posY - camY) + StageScreen.shakeY, mirror);
					}
				} else if (StageScreen.sharedActors[0].slot == slotIndex) {
					if (frame >= StageScreen.sharedActors[0].drawFrom) {
						GameData.drawBodyParts(renderer, StageScreen.sharedActors[0].animId,
								StageScreen.sharedActors[0].frame,
								(StageScreen.sharedActors[0].posX - camX) + StageScreen.shakeX,
								(StageScreen.sharedActors[0].posY - camY) + StageScreen.shakeY, mirror);
					}
				} else if (StageScreen.sharedActors[1].slot == slotIndex) {
					if (frame >= StageScreen.sharedActors[1].drawFrom) {
						GameData.drawBodyParts(renderer, StageScreen.sharedActors[1].animId,
								StageScreen.sharedActors[1].frame,
								(StageScreen.sharedActors[1].posX - camX) + StageScreen.shakeX,
								(StageScreen.sharedActors[1].posY - camY) + StageScreen.shakeY, mirror);
					}
				}
			}
		} else {
			GameData.drawBodyParts(renderer, animId, frame, (posX - camX) + StageScreen.shakeX,
					(posY - camY) + StageScreen.shakeY, mirror);
		}
		// Hit effects are drawn only when Game.violence is on, at a per-species offset and
		// mirrored opposite to the body.
		if (effectId != -1 && Game.violence) {
			switch (species) {
			case 0:
				GameData.drawBodyParts(renderer, effectId, effectFrame, (posX - camX) + 8 + StageScreen.shakeX,
						((posY - camY) - 32) + StageScreen.shakeY, mirror ^ 1);
				break;
			case 1:
				GameData.drawBodyParts(renderer, effectId, effectFrame, (posX - camX) + 6 + StageScreen.shakeX,
						((posY - camY) - 21) + StageScreen.shakeY, mirror ^ 1);
				break;
			case 2:
			case 3:
			case 4:
				GameData.drawBodyParts(renderer, effectId, effectFrame, (posX - camX) + StageScreen.shakeX,
						((posY - camY) - 34) + StageScreen.shakeY, mirror ^ 1);
				break;
			case 5:
				GameData.drawBodyParts(renderer, effectId, effectFrame, (posX - camX) + 11 + StageScreen.shakeX,
						((posY - camY) - 44) + StageScreen.shakeY, mirror ^ 1);
				break;
			case 6:
				GameData.drawBodyParts(renderer, effectId, effectFrame, (posX - camX) - 1 + StageScreen.shakeX,
						((posY - camY) - 30) + StageScreen.shakeY, mirror ^ 1);
				break;
			case 7:
				GameData.drawBodyParts(renderer, effectId, effectFrame, (posX - camX) + 5 + StageScreen.shakeX,
						((posY - camY) - 38) + StageScreen.shakeY, mirror ^ 1);
				break;
			case 8:
				GameData.drawBodyParts(renderer, effectId, effectFrame, (posX - camX) + 4 + StageScreen.shakeX,
						((posY - camY) - 42) + StageScreen.shakeY, mirror ^ 1);
				break;
			}
		}
	}

	/**
	 * Appends an action code to the ring buffer, overwriting the oldest once nine entries are
	 * stored, and restarts the five-tick expiry.
	 */
	public static final void pushInput(int action) {
		inputHistory[historyIndex] = action;
		historyIndex = (historyIndex + 1) % inputHistory.length;
		historyTimer = 5;
	}

	/**
	 * Reads relative to the next write slot, so -1 is the latest entry; adding the length keeps
	 * the index non-negative for offsets down to -9, e.g. historyIndex 0 and offset -1 give (0 - 1
	 * + 9) % 9 = 8.
	 */
	public static final int peekInput(int offset) {
		return inputHistory[((historyIndex + offset) + inputHistory.length) % inputHistory.length];
	}

	/**
	 * Zeroes the buffer and rewinds the index, but only when called with playing true;
	 * historyTimer is left as it is.
	 */
	public static final void clearInputHistory(boolean playing) {
		if (!playing) {
			return;
		}
		for (int idx = 0; idx < inputHistory.length; idx++) {
			inputHistory[idx] = 0;
		}
		historyIndex = 0;
	}

	/**
	 * Keeps mirror in step with facing: 1 for facing 3, otherwise 0.
	 */
	public final void setFacing(byte facing) {
		this.facing = facing;
		mirror = this.facing == 3 ? 1 : 0;
	}

	/**
	 * Tests hit box number offset of the current frame against the rectangle hx, hy, hw, hh;
	 * frameHitStart[frameIdx] to frameHitStart[frameIdx + 1] delimits a frame's boxes, so a frame
	 * with too few returns false. Facing 3 mirrors the box around posX: with bodyCenterX 20, hitX
	 * 5, width 10 and posX 100, facing 4 spans 85 to 95 and facing 3 spans 105 to 115.
	 */
	public final boolean overlapsRect(byte offset, int hx, int hy, int hw, int hh) {
		int frameIdx = GameData.bodyPartStart[animId] + frame;
		if (GameData.frameHitStart[frameIdx + 1] - GameData.frameHitStart[frameIdx] <= offset) {
			return false;
		}
		int partIdx = GameData.frameHitStart[frameIdx] + offset;
		int partX;
		if (facing == 3) {
			partX = (posX + GameData.bodyCenterX[animId]) - GameData.hitWidth[partIdx] - GameData.hitX[partIdx];
		} else {
			partX = (posX - GameData.bodyCenterX[animId]) + GameData.hitX[partIdx];
		}
		return rectsOverlap(hx, hy, hw, hh, partX, (posY - GameData.bodyCenterY[animId]) + GameData.hitY[partIdx],
				GameData.hitWidth[partIdx], GameData.hitHeight[partIdx]);
	}

	/**
	 * Strict comparisons, so rectangles that only share an edge do not overlap; x1 0 with width 10
	 * and x2 10 give false.
	 */
	public static final boolean rectsOverlap(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
		return y2 + h2 > y1 && y2 < y1 + h1 && x2 + w2 > x1 && x2 < x1 + w1;
	}

	/**
	 * Resolves combat for this actor's current frame, treating hit box 0 as where an actor can be
	 * hit and box 1 as its attack. Three passes over stage.actors: species 6 to 8 attacking this
	 * actor (including the copies of a species 8 in state 6), this actor's box 1 against other
	 * actors' box 0, then the remaining species attacking this actor. The first and last passes
	 * are skipped while this actor has cooldown, is charging or Game.invincible is set.
	 */
	public final void attackNeighbors(StageScreen stage) {
		int hx;
		int hy;
		short hw;
		short hh;
		int frameIdx = GameData.bodyPartStart[animId] + frame;
		int count;
		// count is the number of boxes in this frame; a frame without boxes skips all passes.
		if ((count = GameData.frameHitStart[frameIdx + 1] - GameData.frameHitStart[frameIdx]) > 0) {
			Enemy[] enemies = stage.actors;
			byte enemyCount = stage.actorCount;
			if (cooldown == 0 && !charging && !Game.invincible) {
				short partIdx = GameData.frameHitStart[frameIdx];
				if (facing == 3) {
					hx = (posX + GameData.bodyCenterX[animId]) - GameData.hitWidth[partIdx] - GameData.hitX[partIdx];
				} else {
					hx = (posX - GameData.bodyCenterX[animId]) + GameData.hitX[partIdx];
				}
				hy = (posY - GameData.bodyCenterY[animId]) + GameData.hitY[partIdx];
				hw = GameData.hitWidth[partIdx];
				hh = GameData.hitHeight[partIdx];
				for (int idx = 0; idx < enemyCount; idx++) {
					Enemy e;
					if ((e = enemies[idx]).species == 6 || e.species == 7 || e.species == 8) {
						// The y check is a depth band: actors more than 12 px apart in y do not
						// collide here even when their boxes overlap.
						if (!e.done && e != this && abs(e.posY - posY) <= 12
								&& e.overlapsRect((byte) 1, hx, hy, hw, hh)) {
							// struck is set on the attacker so its combo can chain, and the
							// attacker's attacking flag decides stagger versus knockback in
							// receiveHit.
							e.struck = true;
							receiveHit(e, e.attacking, false);
						}
						// A species 8 actor in its split attack also hits through both copies; the
						// copies are passed as attacker, so facing is judged from their positions
						// and damage from their animation.
						if (e.species == 8 && e.state == 6) {
							if (!e.done && e != this
									&& abs(StageScreen.sharedActors[0].posY - posY) <= 12
									&& StageScreen.sharedActors[0].overlapsRect((byte) 1, hx, hy, hw, hh)) {
								e.struck = true;
								receiveHit(StageScreen.sharedActors[0], e.attacking, false);
							}
							if (!e.done && e != this
									&& abs(StageScreen.sharedActors[1].posY - posY) <= 12
									&& StageScreen.sharedActors[1].overlapsRect((byte) 1, hx, hy, hw, hh)) {
								e.struck = true;
								receiveHit(StageScreen.sharedActors[1], e.attacking, false);
							}
						}
					}
				}
			}
			// Only frames with a second box can hit others; the target must have no cooldown,
			// belong to a reached section, not be done and not be this actor.
			if (count > 1) {
				int partIdx = GameData.frameHitStart[frameIdx] + 1;
				if (facing == 3) {
					hx = (posX + GameData.bodyCenterX[animId]) - GameData.hitWidth[partIdx] - GameData.hitX[partIdx];
				} else {
					hx = (posX - GameData.bodyCenterX[animId]) + GameData.hitX[partIdx];
				}
				hy = (posY - GameData.bodyCenterY[animId]) + GameData.hitY[partIdx];
				hw = GameData.hitWidth[partIdx];
				hh = GameData.hitHeight[partIdx];
				for (int idx = 0; idx < enemyCount; idx++) {
					Enemy e;
					if ((e = enemies[idx]).cooldown == 0 && e.section <= Game.sectionIndex && !e.done && e != this
							&& abs(e.posY - posY) <= 12 && e.overlapsRect((byte) 0, hx, hy, hw, hh)) {
						struck = true;
						// Hits dealt here are scored with isPlayerHit true, which adds points and
						// uses contactDamage.
						e.receiveHit(this, attacking, true);
					}
				}
			}
			if (cooldown == 0 && !charging && !Game.invincible) {
				short partIdx = GameData.frameHitStart[frameIdx];
				if (facing == 3) {
					hx = (posX + GameData.bodyCenterX[animId]) - GameData.hitWidth[partIdx] - GameData.hitX[partIdx];
				} else {
					hx = (posX - GameData.bodyCenterX[animId]) + GameData.hitX[partIdx];
				}
				hy = (posY - GameData.bodyCenterY[animId]) + GameData.hitY[partIdx];
				hw = GameData.hitWidth[partIdx];
				hh = GameData.hitHeight[partIdx];
				for (int idx = 0; idx < enemyCount; idx++) {
					Enemy e;
					// The remaining species (not 6 to 8) get the same test as the first pass.
					if (!((e = enemies[idx]).species == 6 || e.species == 7 || e.species == 8) && !e.done && e != this
							&& abs(e.posY - posY) <= 12 && e.overlapsRect((byte) 1, hx, hy, hw, hh)) {
						e.struck = true;
						receiveHit(e, e.attacking, false);
					}
				}
			}
		}
	}

	/**
	 * Uses the attacker test of attackNeighbors' first pass against stage.flagActors up to
	 * extraCount, adding the rule that this actor's section is not above the other's; matching
	 * actors damage this one, and struck is not set here.
	 */
	public final void pushNeighbors(StageScreen stage) {
		int frameIdx = GameData.bodyPartStart[animId] + frame;
		int count;
		if ((count = GameData.frameHitStart[frameIdx + 1] - GameData.frameHitStart[frameIdx]) <= 0) {
			return;
		}
		Enemy[] reserve = stage.flagActors;
		byte reserveCount = stage.extraCount;
		if (cooldown == 0 && !charging && !Game.invincible) {
			short partIdx = GameData.frameHitStart[frameIdx];
			int hx;
			if (facing == 3) {
				hx = (posX + GameData.bodyCenterX[animId]) - GameData.hitWidth[partIdx] - GameData.hitX[partIdx];
			} else {
				hx = (posX - GameData.bodyCenterX[animId]) + GameData.hitX[partIdx];
			}
			int hy = (posY - GameData.bodyCenterY[animId]) + GameData.hitY[partIdx];
			short hw = GameData.hitWidth[partIdx];
			short hh = GameData.hitHeight[partIdx];
			for (int idx = 0; idx < reserveCount; idx++) {
				Enemy e;
				if (!(e = reserve[idx]).done && e != this && abs(e.posY - posY) <= 12 && section <= e.section
						&& e.overlapsRect((byte) 1, hx, hy, hw, hh)) {
					receiveHit(e, e.attacking, false);
				}
			}
		}
	}

	/**
	 * Integer absolute value; for Integer.MIN_VALUE negation overflows and the value comes back
	 * negative.
	 */
	public static final int abs(int value) {
		if (value < 0) {
			return -value;
		}
		return value;
	}

	/**
	 * Applies a hit from attacker: objects above species 8 switch to state 11 without damage
	 * (species 10 and 11 also score when isPlayerHit), while fighters lose health, score the
	 * attacker's move and react. Animation 100 gives a delayed knockdown (state 16), animation 85
	 * staggers until the fifteenth hit, other non-heavy hits stagger until the streak limit, and
	 * heavy or killing hits knock back (state 13); the hit effect then starts, or is cleared when
	 * Game.violence is off.
	 */
	public final void receiveHit(Enemy attacker, boolean canBlock, boolean isPlayerHit) {
		if (species == 10 || species == 11) {
			if (isPlayerHit) {
				Game.score += pointValues[species - 3];
			}
		}
		if (species > 8) {
			setState((byte) 11);
			return;
		}

		if (isPlayerHit) {
			short points = 0;
			// Points depend on the attacker's move: combo stages 14 to 17 and 65 to 67 give
			// pointValues[0] to [3], 68 gives [4], or [6] in state 14, and 19 gives [6].
			switch (attacker.animId) {
			case 14:
			case 65:
				points = pointValues[0];
				break;
			case 15:
			case 66:
				points = pointValues[1];
				break;
			case 16:
			case 67:
				points = pointValues[2];
				break;
			case 17:
				points = pointValues[3];
				break;
			case 68:
				if (attacker.state == 14) {
					attacker.killedByPlayer = true;
					points = pointValues[6];
				} else {
					points = pointValues[4];
				}
				break;
			case 19:
				attacker.killedByPlayer = true;
				points = pointValues[6];
				break;
			}
			Game.score += points;
			// Species 6 and above take 2 extra damage on difficulty 0, so species 6 loses 9
			// instead of 7.
			if (species >= 6 && Game.difficulty == 0) {
				health -= contactDamage[species] + 2;
			} else {
				health -= contactDamage[species];
			}
		} else {
			// Damage is looked up by the attacker's animation as attackDamage[base + difficulty];
			// several moves do nothing to a victim already in state 11, and animation 85 only
			// damages when the victim's shotCount % 5 is 1 before this hit is counted.
			byte damage = 0;
			switch (attacker.animId) {
			case 130:
				damage = attackDamage[6 + Game.difficulty];
				break;
			case 46:
				damage = attackDamage[9 + Game.difficulty];
				break;
			case 44:
			case 45:
				if (state != 11) {
					damage = attackDamage[9 + Game.difficulty];
				}
				break;
			case 100:
				if (state != 11) {
					damage = attackDamage[36 + Game.difficulty];
				}
				break;
			case 54:
				damage = attackDamage[12 + Game.difficulty];
				break;
			case 35:
			case 36:
			case 37:
				if (state != 11) {
					damage = attackDamage[3 + Game.difficulty];
				}
				break;
			case 28:
			case 29:
				if (state != 11) {
					damage = attackDamage[0 + Game.difficulty];
				}
				break;
			case 101:
				damage = attackDamage[39 + Game.difficulty];
				break;
			case 105:
			case 106:
				if (state != 11) {
					damage = attackDamage[42 + Game.difficulty];
				}
				break;
			case 68:
				damage = attackDamage[18 + Game.difficulty];
				break;
			case 85:
				if (shotCount % 5 == 1) {
					damage = attackDamage[30 + Game.difficulty];
				}
				break;
			case 82:
				damage = attackDamage[21 + Game.difficulty];
				break;
			case 83:
				damage = attackDamage[24 + Game.difficulty];
				break;
			case 84:
				damage = attackDamage[27 + Game.difficulty];
				break;
			case 111:
				damage = attackDamage[45 + Game.difficulty];
				break;
			case 99:
				damage = attackDamage[33 + Game.difficulty];
				break;
			// Animation 65 also sets the attacker's phase to -3 and then falls through to the
			// damage shared with 66 and 67.
			case 65:
				attacker.phase = -3;
			case 66:
			case 67:
				damage = attackDamage[15 + Game.difficulty];
				break;
			}
			health -= damage;
		}
		if (health < 0) {
			health = 0;
		}
		if (!isPlayerHit) {
			// A species 11 attacker switches itself to state 11 when it hits; otherwise the victim
			// turns to face an attacker standing behind it.
			if (attacker.species == 11) {
				attacker.setState((byte) 11);
			} else {
				if (facing == 4 && attacker.posX < posX) {
					setFacing((byte) 3);
				} else {
					if (facing == 3 && attacker.posX > posX) {
						setFacing((byte) 4);
					}
				}
			}
		}
		int roll = Game.randomInt(100);
		// Animation 100 ignores canBlock and streak and schedules a knockdown through state 16.
		if (attacker.animId == 100) {
			effectId = roll < 50 ? 3 : 4;
			streak = 0;
			setState((byte) 16);
		} else if (attacker.animId == 85) {
			// Pre-increment: the fifteenth hit makes shotCount / 5 equal 3, which knocks down and
			// restarts the count; earlier hits stagger for 5 ticks.
			if (++shotCount / 5 > 2) {
				effectId = roll < 50 ? 3 : 4;
				shotCount = 0;
				streak = 0;
				setState((byte) 12);
			} else {
				effectId = roll < 33 ? 0 : (roll < 66 ? 1 : 2);
				waitTimer = 5;
				setState((byte) 11);
			}
		} else if (!canBlock && health != 0) {
			// Knockdown threshold: at streak 2 a hit scored with isPlayerHit false goes to state
			// 12, while isPlayerHit true needs 3; three player-scored staggers raise streak to 3
			// and the fourth such hit knocks down.
			if ((streak >= 2 && !isPlayerHit) || (streak >= 3 && isPlayerHit)) {
				effectId = roll < 50 ? 3 : 4;
				streak = 0;
				setState((byte) 12);
			} else {
				// A victim already staggering (state 11) does not build streak from non-player
				// hits, except from animation 46, and does not restart its stagger; waitTimer and
				// the effect are refreshed anyway.
				if (state != 11 || isPlayerHit || attacker.animId == 46) {
					streak++;
				}
				if (isPlayerHit) {
					waitTimer = 6;
				} else {
					waitTimer = 5;
				}
				effectId = roll < 33 ? 0 : (roll < 66 ? 1 : 2);
				if (state != 11 || isPlayerHit) {
					setState((byte) 11);
				}
			}
		} else {
			// Heavy hits and hits that bring health to 0 knock back with a screen shake; state
			// 13's last frame then moves a dead actor into state 15.
			effectId = roll < 50 ? 3 : 4;
			streak = 0;
			StageScreen.shakeTimer = 5;
			StageScreen.shakeKind = 2;
			setState((byte) 13);
		}
		// Each branch above sets effectId before getFrameCount reads it here.
		if (!Game.violence) {
			effectId = -1;
		} else {
			effectFrame = 0;
			effectFrameCount = GameData.getFrameCount(effectId);
			effectTimer = GameData.getFrameDuration(effectId, effectFrame);
		}
	}

	/**
	 * Draws a 200 px boss health bar at a fixed screen position while the actor is not in mode 0,
	 * easing displayHealth and displayMax toward health and maxHealth by half the remaining gap,
	 * capped at 10 per call only when rising: the max bar grows 10, 20, 30 from 0, while a drop
	 * from 100 to 40 shows 70, 55, 48.
	 */
	public final void drawBossBar(SpriteRenderer renderer) {
		if (mode == 0) {
			displayHealth = 0;
			displayMax = 0;
			return;
		}
		int targetHealth = health;
		int targetMax = maxHealth[species];
		displayHealth += GameData.minInt((targetHealth - displayHealth) / 2, 10);
		displayMax += GameData.minInt((targetMax - displayMax) / 2, 10);
		if (displayHealth > maxHealth[species]) {
			displayHealth = maxHealth[species];
		}
		// Widths scale to 200 px, so health 150 of 300 gives 100 px.
		int barWidth = (200 * displayHealth) / maxHealth[species];
		int maxBarWidth = (200 * displayMax) / maxHealth[species];
		renderer.setColorValue(0xEB9F15);
		// Three colours over four rows shade the fill, and the white outline spans the eased
		// maximum.
		renderer.drawLine(0x14, 0x132, 0x14 + barWidth, 0x132);
		renderer.setColorValue(0xC73C10);
		renderer.drawLine(0x14, 0x133, 0x14 + barWidth, 0x133);
		renderer.drawLine(0x14, 0x134, 0x14 + barWidth, 0x134);
		renderer.setColorValue(0x862E0A);
		renderer.drawLine(0x14, 0x135, 0x14 + barWidth, 0x135);
		renderer.setColorValue(0xFFFFFF);
		renderer.drawRect(0x14, 0x131, maxBarWidth, 6);
		GameData.font.drawString(renderer, 0x14, 0x11f, "Boss");
	}

	/**
	 * Draws a small overhead bar, width pixels wide, for on-screen actors of species 0 to 8;
	 * health is shown in layers of 100, with the fill showing the current hundred and colours
	 * changing per layer, so health 250 with width 30 fills 15 px ((249 % 100) + 1 = 50) in layer
	 * 2, blue over red.
	 */
	public final void drawHealthBar(SpriteRenderer renderer, int camX, int camY, int width) {
		if (removed || species >= 9) {
			return;
		}
		int screenX = posX - camX - labelOffsetX[species];
		if (screenX <= -(width + 2) || screenX >= 240) {
			return;
		}
		int screenY = (posY - camY - labelOffsetY[species]) + 60;
		int max = maxHealth[species];
		// Actors with less than 100 maximum health use a plain percentage of 100 instead of
		// layers.
		boolean multi = max >= 100;
		int fill;
		if (!multi) {
			fill = (health * width) / 100;
		} else {
			// Subtracting 1 before the modulo makes exact hundreds show a full bar: health 200
			// fills the whole width in layer 1, and health 0 gives (-1 % 100) + 1 = 0 in layer 0,
			// since Java division truncates toward zero.
			fill = (((health - 1) % 100) + 1) * width / 100;
		}
		renderer.setColorValue(0xFFFFFF);
		renderer.drawRect(screenX + StageScreen.shakeX, screenY + StageScreen.shakeY, width + 2 - 1, 4);
		int emptyColor;
		int fillColor;
		if (!multi) {
			emptyColor = 0x9E0B0E;
			fillColor = 0xFF00;
		} else {
			switch ((health - 1) / 100) {
			case 0:
				emptyColor = 0x9E0B0E;
				fillColor = 0xFF00;
				break;
			case 1:
				emptyColor = 0xFF00;
				fillColor = 0xFF0000;
				break;
			default:
				emptyColor = 0xFF0000;
				fillColor = 0x0099FF;
				break;
			}
		}
		// The empty part is painted only in layers above the first, where it shows the colour of
		// the layer below; in the first layer the gap is left unpainted.
		if (fill != width) {
			renderer.setColorValue(emptyColor);
			if (emptyColor != 0x9E0B0E) {
				renderer.drawLine((screenX + 1) + fill + StageScreen.shakeX,
						(screenY + 1) + StageScreen.shakeY, screenX + width + StageScreen.shakeX,
						(screenY + 1) + StageScreen.shakeY);
				renderer.drawLine((screenX + 1) + fill + StageScreen.shakeX,
						(screenY + 2) + StageScreen.shakeY, screenX + width + StageScreen.shakeX,
						(screenY + 2) + StageScreen.shakeY);
				renderer.drawLine((screenX + 1) + fill + StageScreen.shakeX,
						(screenY + 3) + StageScreen.shakeY, screenX + width + StageScreen.shakeX,
						(screenY + 3) + StageScreen.shakeY);
			}
		}
		if (fill != 0) {
			renderer.setColorValue(fillColor);
			renderer.drawLine((screenX + 1) + StageScreen.shakeX, (screenY + 1) + StageScreen.shakeY,
					(screenX + fill) + StageScreen.shakeX, (screenY + 1) + StageScreen.shakeY);
			renderer.drawLine((screenX + 1) + StageScreen.shakeX, (screenY + 2) + StageScreen.shakeY,
					(screenX + fill) + StageScreen.shakeX, (screenY + 2) + StageScreen.shakeY);
			renderer.drawLine((screenX + 1) + StageScreen.shakeX, (screenY + 3) + StageScreen.shakeY,
					(screenX + fill) + StageScreen.shakeX, (screenY + 3) + StageScreen.shakeY);
		}
	}

	/**
	 * Revives the actor: 18 ticks of invulnerable blinking, cleared flags, health refilled on
	 * difficulty 0 or raised by a third of maxHealth[0] and capped on difficulty 1, unchanged on
	 * other levels, then the idle state.
	 */
	public final void reset(StageScreen stage) {
		cooldown = 18;
		done = false;
		removed = false;
		charging = false;
		switch (Game.difficulty) {
		case 0:
			health = maxHealth[0];
			break;
		case 1:
			health += maxHealth[0] / 3;
			if (health > maxHealth[0]) {
				health = maxHealth[0];
			}
			break;
		}
		setState((byte) 0);
	}

	/**
	 * Makes the actor walk away from the player.
	 */
	public final void startCharge(StageScreen stage) {
		// Moving away is stored as a movement bit, 8 when at or right of the player and 4
		// otherwise; update does not clear movement bits, and none of the decide planners handles
		// mode 6, so the bit stays until the actor is removed or its mode changes.
		mode = 6;
		if (posX >= StageScreen.player.posX) {
			actionFlags = 8;
			return;
		}
		actionFlags = 4;
	}

	/**
	 * Planner for species 0, 2 and 3 (aiKinds 0): mode 2 approaches a point beside the player and
	 * switches to mode 4 when in range, mode 4 waits two ticks and issues an attack code, mode 3
	 * walks away for attackDelay ticks, and mode 5 pauses before approaching again. The
	 * actionFlags written here persist until the next write or until update clears an action code.
	 */
	public final void decideSimple(StageScreen stage, int dx, int dist, int dy, int absDy, boolean closeX,
			boolean closeY, boolean inRange, int roll) {
		switch (mode) {
		case 2:
			// aimOffset is picked on the first approach step: when the player faces this actor
			// either side is chosen at random, otherwise the point behind the player; the offset
			// is 10 px inside the reach, so species 2 (reach 30) aims 20 px to one side.
			if (stepCount == 0) {
				int side = roll % 2;
				if (StageScreen.player.facing == 3 && dx >= 0 || StageScreen.player.facing == 4 && dx < 0) {
					aimOffset = side == 0 ? -attackRanges[species][0] + 10 : attackRanges[species][0] - 10;
				} else if (StageScreen.player.facing == 3 && dx < 0) {
					aimOffset = attackRanges[species][0] - 10;
				} else {
					aimOffset = -attackRanges[species][0] + 10;
				}
			}
			stepCount++;
			// Restarting mode 2 after attackDelay ticks zeroes stepCount, so the next call picks a
			// new aim side.
			if (stepCount > attackDelay) {
				setMode((byte) 2);
			}
			// When the player's y is below 110 the actor heads straight for the player instead of
			// the offset point.
			if (StageScreen.player.posY < 110) {
				// Obstacle handling: a wall 5 px ahead on the way to the player sends the actor
				// vertically (down while posY < 145, else up); a wall in the vertical direction
				// sends it horizontally; otherwise it closes x to within 10 px, then y, then moves
				// diagonally.
				if ((dx >= 0 && !GameData.canMoveTo(typeId, posX + 5, posY, stage, false)
						|| dx < 0 && !GameData.canMoveTo(typeId, posX - 5, posY, stage, false)) && dist > absDy - 5) {
					actionFlags = posY < 145 ? 2 : 1;
				} else if (dy >= 0 && !GameData.canMoveTo(typeId, posX, posY + 5, stage, false)
						|| dy < 0 && !GameData.canMoveTo(typeId, posX, posY - 5, stage, false)) {
					actionFlags = dx > 0 ? 8 : 4;
				} else if (dist > 10) {
					actionFlags = dx > 0 ? 8 : 4;
				} else if (absDy > 10) {
					actionFlags = dy > 0 ? 2 : 1;
				} else {
					actionFlags = (dy > 0 ? 2 : 1) | (dx > 0 ? 8 : 4);
				}
			} else {
				// The same steering aims at the offset point, and the vertical escape from a wall
				// applies only when the player is more than 5 px lower.
				int targetDx = dx + aimOffset;
				int targetDist = GameData.absInt(targetDx);
				if ((targetDx >= 0 && !GameData.canMoveTo(typeId, posX + 5, posY, stage, false)
						|| targetDx < 0 && !GameData.canMoveTo(typeId, posX - 5, posY, stage, false)) && dy > 5) {
					actionFlags = posY < 145 ? 2 : 1;
				} else if ((dy >= 0 && !GameData.canMoveTo(typeId, posX, posY + 5, stage, false)
						|| dy < 0 && !GameData.canMoveTo(typeId, posX, posY - 5, stage, false)) && targetDx > 5) {
					actionFlags = targetDx > 0 ? 8 : 4;
				} else if (targetDist > 10) {
					actionFlags = targetDx > 0 ? 8 : 4;
				} else if (absDy > 10) {
					actionFlags = dy > 0 ? 2 : 1;
				} else {
					actionFlags = (dy > 0 ? 2 : 1) | (targetDx > 0 ? 8 : 4);
				}
			}
			// Entering mode 4 here resets actionFlags, so the actor stops moving to attack.
			if (inRange) {
				setMode((byte) 4);
				return;
			}
			break;

		case 3:
			// The first tick sets a move-away bit that stays in actionFlags until attackDelay runs
			// out and mode 5 begins.
			if (stepCount == 0) {
				actionFlags = dx >= 0 ? 4 : 8;
				stepCount++;
				return;
			}
			if (stepCount > attackDelay) {
				setMode((byte) 5);
				return;
			}
			stepCount++;
			break;

		case 4:
			// Attack sequence: phase -1 becomes 1 and counts down to 0, so two ticks pass before
			// the attack; at 0 and idle it issues 16 or 32 at random and moves to -2, and at -2 it
			// waits for idle before backing off in mode 3.
			if (phase == -1) {
				phase = 1;
				return;
			}
			if (phase == -2) {
				if (state == 0) {
					setMode((byte) 3);
					return;
				}
				break;
			}
			if (phase == 0) {
				if (state == 0) {
					if (roll % 2 == 0) {
						actionFlags = 16;
					} else {
						actionFlags = 32;
					}
					phase = -2;
					return;
				}
				break;
			}
			phase--;
			return;

		case 5:
			// Pause until attackDelay runs out, then approach again.
			if (stepCount > attackDelay) {
				setMode((byte) 2);
				return;
			}
			stepCount++;
			return;
		}
	}

	/**
	 * Planner for species 1 (aiKinds 1), following decideSimple's modes without the direct-chase
	 * branch; the aim point is kept inside the camera view and the attack is code 16 only.
	 */
	public final void decideFlank(StageScreen stage, int dx, int dist, int dy, int absDy, boolean closeX,
			boolean closeY, boolean inRange, int roll) {
		switch (mode) {
		case 2: {
			if (stepCount == 0) {
				int side = roll % 2;
				if (StageScreen.player.facing == 3 && dx >= 0 || StageScreen.player.facing == 4 && dx < 0) {
					aimOffset = side == 0 ? -attackRanges[species][0] + 10 : attackRanges[species][0] - 10;
				} else if (StageScreen.player.facing == 3 && dx < 0) {
					aimOffset = attackRanges[species][0] - 10;
				} else {
					aimOffset = -attackRanges[species][0] + 10;
				}
			}
			stepCount++;
			if (stepCount > attackDelay) {
				setMode((byte) 2);
			}
			// Keep the flanking target inside the visible screen area
			int targetDx;
			// For example cameraX 100, player at x 300 and aimOffset 116: the right edge allows
			// 100 + 240 - 300 - 20 = 20, so the target is 20 px right of the player.
			if (aimOffset > 0) {
				targetDx = dx + GameData.minInt(aimOffset, stage.cameraX + 240 - StageScreen.player.posX - 20);
			} else {
				targetDx = dx + GameData.maxInt(aimOffset, stage.cameraX - StageScreen.player.posX + 20);
			}
			int targetDist = GameData.absInt(targetDx);
			// Same obstacle handling as decideSimple, with the vertical escape applied only when
			// the player is more than 5 px lower.
			if ((targetDx >= 0 && !GameData.canMoveTo(typeId, posX + 5, posY, stage, false)
					|| targetDx < 0 && !GameData.canMoveTo(typeId, posX - 5, posY, stage, false)) && dy > 5) {
				actionFlags = posY < 145 ? 2 : 1;
			} else if ((dy >= 0 && !GameData.canMoveTo(typeId, posX, posY + 5, stage, false)
					|| dy < 0 && !GameData.canMoveTo(typeId, posX, posY - 5, stage, false)) && targetDx > 5) {
				actionFlags = targetDx > 0 ? 8 : 4;
			} else if (targetDist > 10) {
				actionFlags = targetDx > 0 ? 8 : 4;
			} else if (absDy > 10) {
				actionFlags = dy > 0 ? 2 : 1;
			} else {
				actionFlags = (dy > 0 ? 2 : 1) | (targetDx > 0 ? 8 : 4);
			}
			if (inRange) {
				setMode((byte) 4);
				return;
			}
			break;
		}

		case 3:
			// Backing off: the first tick sets a move-away bit that persists until mode 5.
			if (stepCount == 0) {
				actionFlags = dx >= 0 ? 4 : 8;
				stepCount++;
				return;
			}
			if (stepCount > attackDelay) {
				setMode((byte) 5);
				return;
			}
			stepCount++;
			break;

		case 4:
			// Same two-tick wind-up as decideSimple, then code 16 and a return to mode 3 once
			// idle.
			if (phase == -1) {
				phase = 1;
				return;
			}
			if (phase == -2) {
				if (state == 0) {
					setMode((byte) 3);
					return;
				}
				break;
			}
			if (phase == 0) {
				if (state == 0) {
					actionFlags = 16;
					phase = -2;
					return;
				}
				break;
			}
			phase--;
			return;

		case 5:
			if (stepCount > attackDelay) {
				setMode((byte) 2);
				return;
			}
			stepCount++;
			return;
		}
	}

	/**
	 * Planner for species 5 (aiKinds 4), following decideSimple's modes without the direct-chase
	 * branch; in mode 4 it uses code 64 when the player is more than 67 px away and 16 or 32
	 * otherwise.
	 */
	public final void decideAmbush(StageScreen stage, int dx, int dist, int dy, int absDy, boolean closeX,
			boolean closeY, boolean inRange, int roll) {
		switch (mode) {
		case 2: {
			if (stepCount == 0) {
				int side = roll % 2;
				if (StageScreen.player.facing == 3 && dx >= 0 || StageScreen.player.facing == 4 && dx < 0) {
					aimOffset = side == 0 ? -attackRanges[species][0] + 10 : attackRanges[species][0] - 10;
				} else if (StageScreen.player.facing == 3 && dx < 0) {
					aimOffset = attackRanges[species][0] - 10;
				} else {
					aimOffset = -attackRanges[species][0] + 10;
				}
			}
			stepCount++;
			if (stepCount > attackDelay) {
				setMode((byte) 2);
			}
			int targetDx = dx + aimOffset;
			int targetDist = GameData.absInt(targetDx);
			// Same obstacle handling as the other planners, toward the offset point.
			if ((targetDx >= 0 && !GameData.canMoveTo(typeId, posX + 5, posY, stage, false)
					|| targetDx < 0 && !GameData.canMoveTo(typeId, posX - 5, posY, stage, false)) && dy > 5) {
				actionFlags = posY < 145 ? 2 : 1;
			} else if ((dy >= 0 && !GameData.canMoveTo(typeId, posX, posY + 5, stage, false)
					|| dy < 0 && !GameData.canMoveTo(typeId, posX, posY - 5, stage, false)) && targetDx > 5) {
				actionFlags = targetDx > 0 ? 8 : 4;
			} else if (targetDist > 10) {
				actionFlags = targetDx > 0 ? 8 : 4;
			} else if (absDy > 10) {
				actionFlags = dy > 0 ? 2 : 1;
			} else {
				actionFlags = (dy > 0 ? 2 : 1) | (targetDx > 0 ? 8 : 4);
			}
			if (inRange) {
				setMode((byte) 4);
				return;
			}
			break;
		}

		case 3:
			if (stepCount == 0) {
				actionFlags = dx >= 0 ? 4 : 8;
				stepCount++;
				return;
			}
			if (stepCount > attackDelay) {
				setMode((byte) 5);
				return;
			}
			stepCount++;
			break;

		case 4:
			if (phase == -1) {
				phase = 1;
				return;
			}
			if (phase == -2) {
				if (state == 0) {
					setMode((byte) 3);
					return;
				}
				break;
			}
			if (phase == 0) {
				if (state == 0) {
					// Code 64 selects the long forward slide of state 5 in updateSpider.
					if (dist > 67) {
						actionFlags = 64;
					} else {
						if (roll % 2 == 0) {
							actionFlags = 16;
						} else {
							actionFlags = 32;
						}
					}
					phase = -2;
					return;
				}
				break;
			}
			phase--;
			return;

		case 5:
			if (stepCount > attackDelay) {
				setMode((byte) 2);
				return;
			}
			stepCount++;
			return;
		}
	}

	/**
	 * Planner for species 4 (aiKinds 2): aims a full reach to one side of the player, clamped 20
	 * px inside the camera view, steers back into view when off screen, and attacks with code 16
	 * only while on screen. Its cycle differs from the other planners: after the attack it pauses
	 * in mode 5, then backs away in mode 3, then approaches again.
	 */
	public final void decideRush(StageScreen stage, int dx, int dist, int dy, int absDy, boolean closeX,
			boolean closeY, boolean inRange, int roll) {
		switch (mode) {
		case 2: {
			int side = roll % 2;
			if (stepCount == 0) {
				if (StageScreen.player.facing == 3 && dx >= 0 || StageScreen.player.facing == 4 && dx < 0) {
					aimOffset = side == 0 ? -attackRanges[species][0] : (int) attackRanges[species][0];
				} else if (StageScreen.player.facing == 3 && dx < 0) {
					aimOffset = attackRanges[species][0];
				} else {
					aimOffset = -attackRanges[species][0];
				}
			}
			stepCount++;
			if (stepCount > attackDelay) {
				setMode((byte) 2);
			}
			int targetDx;
			if (aimOffset >= 0) {
				// The 20 px margin is subtracted after the clamp, so an unclamped offset of 126
				// becomes 106, and a right edge 60 px from the player gives 40.
				targetDx = dx + (GameData.minInt(aimOffset, stage.cameraX + 240 - StageScreen.player.posX) - 20);
			} else {
				targetDx = dx + (GameData.maxInt(aimOffset, stage.cameraX - StageScreen.player.posX) + 20);
			}
			int targetDist = GameData.absInt(targetDx);
			if ((targetDx >= 0 && !GameData.canMoveTo(typeId, posX + 5, posY, stage, false)
					|| targetDx < 0 && !GameData.canMoveTo(typeId, posX - 5, posY, stage, false)) && dy > 5) {
				actionFlags = posY < 145 ? 2 : 1;
			} else if ((dy >= 0 && !GameData.canMoveTo(typeId, posX, posY + 5, stage, false)
					|| dy < 0 && !GameData.canMoveTo(typeId, posX, posY - 5, stage, false)) && targetDx > 5) {
				actionFlags = targetDx > 0 ? 8 : 4;
			} else if (posX < stage.cameraX && aimOffset >= 0 || posX > stage.cameraX + 240 && aimOffset < 0) {
				if (absDy < 10) {
					actionFlags = side == 0 ? 1 : 2;
				} else {
					actionFlags = targetDx > 0 ? 8 : 4;
				}
			} else if (posX < stage.cameraX) {
				actionFlags = (StageScreen.player.posY - posY > 0 ? 2 : 1) | (stage.cameraX + 20 - posX > 0 ? 8 : 4);
			} else if (posX > stage.cameraX + 240) {
				actionFlags = (StageScreen.player.posY - posY > 0 ? 2 : 1)
						| (stage.cameraX + 240 - 20 - posX > 0 ? 8 : 4);
			} else if (targetDist > 10) {
				actionFlags = targetDx > 0 ? 8 : 4;
			} else if (absDy > 10) {
				actionFlags = dy > 0 ? 2 : 1;
			} else {
				actionFlags = (dy > 0 ? 2 : 1) | (targetDx > 0 ? 8 : 4);
			}
			// Attack mode needs vertical alignment, a position inside the view and a target within
			// 20 px, not the reach test the other planners use.
			if (closeY && posX - stage.cameraX < 240 && posX > stage.cameraX && targetDist < 20) {
				setMode((byte) 4);
				return;
			}
			break;
		}

		case 3:
			// Backing off lasts attackDelay ticks and then returns to approach.
			if (stepCount == 0) {
				actionFlags = dx >= 0 ? 4 : 8;
				stepCount++;
				return;
			}
			if (stepCount > attackDelay) {
				setMode((byte) 2);
				return;
			}
			stepCount++;
			break;

		case 4:
			if (phase == -1) {
				phase = 1;
				return;
			}
			if (phase == -2) {
				if (state == 0) {
					setMode((byte) 5);
					return;
				}
				break;
			}
			if (phase == 0) {
				// The attack is issued only on screen, but phase moves to -2 either way.
				if (state == 0 && posX - stage.cameraX < 240 && posX > stage.cameraX) {
					actionFlags = 16;
				}
				phase = -2;
				return;
			}
			phase--;
			return;

		case 5:
			// The pause leads into mode 3 here rather than back to approach.
			if (stepCount > attackDelay) {
				setMode((byte) 3);
				return;
			}
			stepCount++;
			return;
		}
	}

	/**
	 * Planner for species 6 (aiKinds 3): side = roll % 2 picks both the reach
	 * (attackRanges[6][side], 40 or 50) and the aim side; it dashes with code 128 when the aim
	 * point is more than 80 px away, sidesteps walls with dodgeDir, and in mode 4 plays chained
	 * sequences coded in negative phases.
	 */
	public final void decideRetreat(StageScreen stage, int dx, int dist, int dy, int absDy, boolean closeX,
			boolean closeY, boolean inRange, int roll) {
		int side = roll % 2;
		boolean canReach = dist < attackRanges[species][side] && closeY;
		switch (mode) {
		case 2: {
			if (stepCount == 0) {
				if (StageScreen.player.facing == 3 && dx >= 0 || StageScreen.player.facing == 4 && dx < 0) {
					aimOffset = side == 0 ? -attackRanges[species][side] + 10 : attackRanges[species][side] - 10;
				} else if (StageScreen.player.facing == 3 && dx < 0) {
					aimOffset = attackRanges[species][side] - 10;
				} else {
					aimOffset = -attackRanges[species][side] + 10;
				}
			}
			stepCount++;
			if (stepCount > attackDelay) {
				setMode((byte) 2);
			}
			int targetDx = dx + aimOffset;
			int targetDist = GameData.absInt(targetDx);
			// Walls are probed 20 px ahead at three heights: y - 1, y and y + 1.
			if (targetDx >= 0 && (!GameData.canMoveTo(typeId, posX + 20, posY, stage, false)
					|| !GameData.canMoveTo(typeId, posX + 20, posY - 1, stage, false)
					|| !GameData.canMoveTo(typeId, posX + 20, posY + 1, stage, false))
					|| targetDx < 0 && (!GameData.canMoveTo(typeId, posX - 20, posY, stage, false)
							|| !GameData.canMoveTo(typeId, posX - 20, posY - 1, stage, false)
							|| !GameData.canMoveTo(typeId, posX - 20, posY + 1, stage, false))) {
				// Sidestep direction: a blocked down step chooses 1 and a blocked up step chooses
				// 2, so 2 wins when both are blocked; if neither is blocked the previous dodgeDir
				// is reused.
				if (!GameData.canMoveTo(typeId, posX, posY + 7, stage, false)) {
					dodgeDir = 1;
				}
				if (!GameData.canMoveTo(typeId, posX, posY - 7, stage, false)) {
					dodgeDir = 2;
				}
				actionFlags = dodgeDir;
			} else if ((dy >= 0 && !GameData.canMoveTo(typeId, posX, posY + 7, stage, false)
					|| dy < 0 && !GameData.canMoveTo(typeId, posX, posY - 7, stage, false)) && targetDx > 5) {
				actionFlags = targetDx > 0 ? 8 : 4;
			} else if (targetDist > 80) {
				actionFlags = 128;
			} else if (targetDist > 10) {
				actionFlags = targetDx > 0 ? 8 : 4;
			} else if (absDy > 10) {
				actionFlags = dy > 0 ? 2 : 1;
			} else {
				actionFlags = (dy > 0 ? 2 : 1) | (targetDx > 0 ? 8 : 4);
			}
			// In reach, the sequence starts at phase 0, skipping the two-tick wind-up.
			if (canReach) {
				setMode((byte) 4);
				phase = 0;
				return;
			}
			break;
		}

		case 3:
			// Mode 3 pushes down while posY is at most 120, otherwise requests 8192 (backstep
			// state 10) on idle ticks until attackDelay switches to mode 5.
			if (stepCount > attackDelay) {
				setMode((byte) 5);
			}
			if (posY <= 120) {
				actionFlags = 2;
			} else if (state == 0) {
				actionFlags = 8192;
			}
			stepCount++;
			break;

		case 4:
			// Sequences advance only while idle: -5 gives 8192 then -6 gives 256 (state 14) then
			// -2; -3 gives 32 then -4 gives 64 then -2; phase 0 picks 16 for side 0 or the 8192
			// and 256 chain; -2 ends in mode 3. Phase -3 is set from outside by updateDiver and
			// receiveHit.
			if (state == 0) {
				if (phase == -5) {
					actionFlags = 8192;
					phase = -6;
					return;
				}
				if (phase == -6) {
					actionFlags = 256;
					phase = -2;
					return;
				}
				if (phase == -3) {
					actionFlags = 32;
					phase = -4;
					return;
				}
				if (phase == -4) {
					actionFlags = 64;
					phase = -2;
					return;
				}
				if (phase == -1) {
					phase = 1;
					return;
				}
				if (phase == -2) {
					if (state == 0) {
						setMode((byte) 3);
						return;
					}
					break;
				}
				if (phase == 0) {
					if (side == 0) {
						actionFlags = 16;
						phase = -2;
						return;
					}
					actionFlags = 8192;
					phase = -6;
					return;
				}
				phase--;
				return;
			}
			break;

		case 5:
			if (stepCount > attackDelay) {
				setMode((byte) 2);
				return;
			}
			stepCount++;
			return;
		}
	}

	/**
	 * Planner for species 7 (aiKinds 5): pick = roll % 8, and pick % 4 chooses the reach from
	 * attackRanges[7] and, in mode 4, the attack code 16, 32, 64 or 8192, which updateSentry turns
	 * into states 3 to 6.
	 */
	public final void decideSweep(StageScreen stage, int dx, int dist, int dy, int absDy, boolean closeX,
			boolean closeY, boolean inRange, int roll) {
		int pick = roll % 8;
		// canReach uses the same pick % 4 reach as this tick's aim; pick 5 uses attackRanges[7][1]
		// = 80.
		boolean canReach = dist < attackRanges[species][pick % 4] && closeY;
		switch (mode) {
		case 2: {
			if (stepCount == 0) {
				if (StageScreen.player.facing == 3 && dx >= 0 || StageScreen.player.facing == 4 && dx < 0) {
					aimOffset = pick % 2 == 0 ? -attackRanges[species][pick % 4] + 10
							: attackRanges[species][pick % 4] - 10;
				} else if (StageScreen.player.facing == 3 && dx < 0) {
					aimOffset = attackRanges[species][pick % 4] - 10;
				} else {
					aimOffset = -attackRanges[species][pick % 4] + 10;
				}
			}
			stepCount++;
			if (stepCount > attackDelay) {
				setMode((byte) 2);
			}
			int targetDx = dx + aimOffset;
			int targetDist = GameData.absInt(targetDx);
			// Unlike the other planners, the vertical escape from a wall has no dy condition and
			// turns down while posY < 134.
			if (targetDx >= 0 && !GameData.canMoveTo(typeId, posX + 5, posY, stage, false)
					|| targetDx < 0 && !GameData.canMoveTo(typeId, posX - 5, posY, stage, false)) {
				actionFlags = posY < 134 ? 2 : 1;
			} else if (dy >= 0 && !GameData.canMoveTo(typeId, posX, posY + 5, stage, false)
					|| dy < 0 && !GameData.canMoveTo(typeId, posX, posY - 5, stage, false)) {
				actionFlags = targetDx > 0 ? 8 : 4;
			} else if (targetDist > 10) {
				actionFlags = targetDx > 0 ? 8 : 4;
			} else if (absDy > 10) {
				actionFlags = dy > 0 ? 2 : 1;
			} else {
				actionFlags = (dy > 0 ? 2 : 1) | (targetDx > 0 ? 8 : 4);
			}
			if (canReach) {
				setMode((byte) 4);
				phase = 0;
				return;
			}
			break;
		}

		case 3:
			if (stepCount == 0) {
				// The retreat is diagonal: up or down by pick parity and away from the player.
				actionFlags = (pick % 2 == 0 ? 2 : 1) | (dx >= 0 ? 4 : 8);
				stepCount++;
				return;
			}
			if (stepCount > attackDelay) {
				setMode((byte) 5);
				return;
			}
			stepCount++;
			break;

		case 4:
			if (phase == -1) {
				phase = 1;
				return;
			}
			if (phase == -2) {
				if (state == 0) {
					setMode((byte) 3);
					return;
				}
				break;
			}
			// At phase 0 and idle the attack code comes from pick % 4, then phase -2 waits for
			// idle before mode 3.
			if (phase == 0) {
				if (state == 0) {
					if (pick % 4 == 0) {
						actionFlags = 16;
					} else if (pick % 4 == 1) {
						actionFlags = 32;
					} else if (pick % 4 == 2) {
						actionFlags = 64;
					} else if (pick % 4 == 3) {
						actionFlags = 8192;
					}
					phase = -2;
					return;
				}
				break;
			}
			phase--;
			return;

		case 5:
			if (stepCount > attackDelay) {
				setMode((byte) 2);
				return;
			}
			stepCount++;
			return;
		}
	}

	/**
	 * Planner for species 8 (aiKinds 6): pick = roll % 24 drives aim, reach and the attack choice;
	 * in mode 4, code 8192 triggers the split attack, creating two copies in
	 * StageScreen.sharedActors at rows chosen from posY.
	 */
	public final void decideSpread(StageScreen stage, int dx, int dist, int dy, int absDy, boolean closeX,
			boolean closeY, boolean inRange, int roll) {
		int pick = roll % 24;
		boolean canReach = dist < attackRanges[species][pick % 4] && closeY;
		switch (mode) {
		case 2: {
			if (stepCount == 0) {
				// With pick % 4 == 2 the random side is skipped and the point behind the player is
				// taken; if the player's facing is neither 3 nor 4, aimOffset keeps its previous
				// value.
				if ((StageScreen.player.facing == 3 && dx >= 0 || StageScreen.player.facing == 4 && dx < 0)
						&& pick % 4 != 2) {
					aimOffset = pick % 2 == 0 ? -attackRanges[species][pick % 4] + 10
							: attackRanges[species][pick % 4] - 10;
				} else if (StageScreen.player.facing == 3) {
					aimOffset = attackRanges[species][pick % 4] - 10;
				} else if (StageScreen.player.facing == 4) {
					aimOffset = -attackRanges[species][pick % 4] + 10;
				}
			}
			stepCount++;
			if (stepCount > attackDelay) {
				setMode((byte) 2);
			}
			int targetDx = dx + aimOffset;
			int targetDist = GameData.absInt(targetDx);
			if ((targetDx >= 0 && !GameData.canMoveTo(typeId, posX + 5, posY, stage, false)
					|| targetDx < 0 && !GameData.canMoveTo(typeId, posX - 5, posY, stage, false)) && dy > 5) {
				actionFlags = posY < 145 ? 2 : 1;
			} else if ((dy >= 0 && !GameData.canMoveTo(typeId, posX, posY + 5, stage, false)
					|| dy < 0 && !GameData.canMoveTo(typeId, posX, posY - 5, stage, false)) && targetDx > 5) {
				actionFlags = targetDx > 0 ? 8 : 4;
			} else if (targetDist > 60 && pick % 4 != 2 || targetDist > 40) {
				actionFlags = 128;
			} else if (targetDist > 10) {
				actionFlags = targetDx > 0 ? 8 : 4;
			} else if (absDy > 10) {
				actionFlags = dy > 0 ? 2 : 1;
			} else {
				actionFlags = (dy > 0 ? 2 : 1) | (targetDx > 0 ? 8 : 4);
			}
			// Attack mode starts when in reach (unless pick % 4 is 2) or when within 40 px of the
			// aim point and level.
			if (canReach && pick % 4 != 2 || targetDist < 40 && closeY) {
				setMode((byte) 4);
				phase = 0;
			}
			// When the actor ends up moving only horizontally or dashing at posY 120 or less, mode
			// 3 replaces the choice, also undoing a mode 4 set just above.
			if (actionFlags != 8 && actionFlags != 4 && actionFlags != 128 || posY > 120) {
				break;
			}
			setMode((byte) 3);
			return;
		}

		case 3:
			if (stepCount == 0) {
				// Retreat direction: down for pick 0 to 7, else up, plus away from the player; at
				// posY 120 or less it keeps pushing down and returns to approach when the delay
				// ends.
				actionFlags = (pick <= 7 ? 2 : 1) | (dx >= 0 ? 4 : 8);
				stepCount++;
				return;
			}
			if (stepCount > attackDelay) {
				if (posY <= 120) {
					setMode((byte) 2);
					return;
				}
				setMode((byte) 5);
				return;
			}
			if (posY <= 120) {
				actionFlags = 2;
			}
			stepCount++;
			break;

		case 4:
			if (phase == -1) {
				phase = 1;
				return;
			}
			if (phase == -2) {
				if (state == 0) {
					setMode((byte) 3);
					return;
				}
				break;
			}
			if (phase == 0) {
				if (state == 0) {
					if (pick % 4 == 0) {
						actionFlags = 16;
					} else if (pick % 4 == 1) {
						actionFlags = 32;
					} else if (pick % 4 == 2) {
						actionFlags = 64;
					} else if (pick % 4 == 3) {
						// 8192 starts the split attack, state 6 in updateCharger.
						actionFlags = 8192;
						// Pick which rows the two extra copies appear in
						int rowShift = 0;
						// Bands by posY: 181 to 203 chooses among three layouts by pick % 3, 204
						// to 219 between 0 and 1, 165 to 180 between 0 and -1; at 220 or more the
						// copies go up (1) and at 164 or less down (-1).
						if (posY > 180 && posY < 204) {
							if (pick % 3 == 0) {
								rowShift = -1;
							} else if (pick % 3 == 1) {
								rowShift = 0;
							} else if (pick % 3 == 2) {
								rowShift = 1;
							}
						} else if (posY > 180 && posY < 220) {
							if (pick % 2 == 0) {
								rowShift = 0;
							} else if (pick % 2 == 1) {
								rowShift = 1;
							}
						} else if (posY > 164 && posY < 204) {
							if (pick % 2 == 0) {
								rowShift = 0;
							} else if (pick % 2 == 1) {
								rowShift = -1;
							}
						} else if (posY > 180) {
							rowShift = 1;
						} else if (posY < 204) {
							rowShift = -1;
						} else {
							rowShift = 0;
						}
						// rowShift -1 puts the copies in slots -1 and -2 (16 and 32 px lower, 12
						// and 24 px left), 0 puts one in slot 1 and one in slot -1, and 1 uses
						// slots 1 and 2 above.
						if (rowShift == -1) {
							StageScreen.sharedActors[0] = new Enemy(species, typeId);
							StageScreen.sharedActors[0].spawnFrom(this, 106, (byte) -1);
							StageScreen.sharedActors[1] = new Enemy(species, typeId);
							StageScreen.sharedActors[1].spawnFrom(this, 106, (byte) -2);
						} else if (rowShift == 0) {
							StageScreen.sharedActors[0] = new Enemy(species, typeId);
							StageScreen.sharedActors[0].spawnFrom(this, 106, (byte) 1);
							StageScreen.sharedActors[1] = new Enemy(species, typeId);
							StageScreen.sharedActors[1].spawnFrom(this, 106, (byte) -1);
						} else if (rowShift == 1) {
							StageScreen.sharedActors[0] = new Enemy(species, typeId);
							StageScreen.sharedActors[0].spawnFrom(this, 106, (byte) 1);
							StageScreen.sharedActors[1] = new Enemy(species, typeId);
							StageScreen.sharedActors[1].spawnFrom(this, 106, (byte) 2);
						}
						// The main actor spawns from itself at slot 0 with animation 105 to get
						// its lunge window 18 to 21 and draw from frame 0, while the copies use
						// animation 106 and start one or two frames behind.
						spawnFrom(this, 105, (byte) 0);
					}
					phase = -2;
					return;
				}
				break;
			}
			phase--;
			return;

		case 5:
			// Pause until attackDelay runs out, then approach again.
			if (stepCount > attackDelay) {
				setMode((byte) 2);
				return;
			}
			stepCount++;
			return;
		}
	}
}
