/**
 * Runs every screen of the game outside scene 18: loading, intro, menus, settings, story scrolls,
 * name entry and continue. It is one state machine keyed on game.currentScene. enterState prepares
 * the fields for the scene just entered. update sends the frame's input to that scene's handler,
 * and render draws it with the matching paint method. Handlers move between screens with
 * game.setScene, often by stepping scriptIndex along the sceneScripts row that scriptSet picks.
 * Key state arrives as bits from onKeyPressed and onKeyReleased, and isPressed plus isEdge read it
 * as fresh presses.
 */
public final class MenuScreen implements GameHost {
    private final Game game;

    /**
     * Font glyph height, the base unit for row spacing, text centring and the soft-key baseline at
     * 320 - lineHeight - 1.
     */
    private final int lineHeight;

    /**
     * First image index of each of the six loading segments used by updateStageLoading. Segment i
     * covers stageStarts[i] up to but not including stageStarts[i + 1], and the last segment runs
     * up to 121. Intro loading stops at 15, where segment 0 begins.
     */
    private static int stageStarts[] = {15, 16, 17, 18, 19, 20};

    /**
     * Story shown in scene 17, indexed by Game.stageIndex (0 to 5). Entries 1 and 2 are empty
     * strings, and handleStoryInput skips straight to scene 18 when the wrapped list has no lines.
     */
    private final String storyTexts[] = {
		"Tiberio no hizo publica la muerte de Augusto hasta que Agripa fue desterrado a la isla de Planasia. Agripa busca venganza y jura recuperar el trono. \n\n¡Que tragedia! ¡Se asigno a los miembros de las tribus de la isla para deshacerse de Agripa!", 
		"", 
		"", 
		"El drenaje estaba oscuro y largo. Se creia que toneladas de ciudadanos murieron aqui ya que se encontraron manchas de sangre por todas partes. \n\nLos Guerreros Rojos eran espantosos y el Cesar los habia olvidado hacia mucho tiempo. Seria su oportunidad de brillar y Agripa nunca podria respirar en el drenaje. \n\n¡CUIDADO! ", 
		"¡Terremoto inesperado! ¡Cayeron granitos furiosos! Esquiva del ataque o resultaras herido como lo hicieron los Guerreros Rojos.", 
		"En el Coliseo, los tigres fueron entrenados como asesinos; los guerreros eran adictos al asesinato. \n\nAgripa, seria tu ultima oportunidad de conseguir el trono. "};
    /**
     * One row per character on the selection screen, with the row index equal to the character
     * cursor. Each row lists the animation ids that handleCharacter plays one after another,
     * wrapping back to the first.
     */
    public static final int sceneBackdrops[][] = new int[][] {
        new int[] {
            18, 8, 12, 12, 16
        }, new int[] {
            65, 67, 62, 69
        }
    };

    /**
     * Each row is a sequence of scene numbers that scriptIndex walks through. Rows 0 and 2 start
     * at difficulty (20) and character (8); row 2 adds slot select (7). Rows 1 and 3 drop the
     * story scenes 19 and 17 and are reached when the second character raises scriptSet by one.
     */
    public static final byte sceneScripts[][] = new byte[][] {
        new byte[] { 
			20, 8, 19, 1, 17, 18
        }, 
		new byte[] { 
			20, 8, 1, 18
        }, 
		new byte[] { 
			20, 8, 7, 1, 17, 18
        }, 
		new byte[] { 
			20, 8, 7, 1, 18
		}
    };
    /**
     * Counted once per stage-loading update and wrapped to 0 past 10000 so it never grows without
     * bound.
     */
    private int frameCount;
    /**
     * Held-key bitmask: 1 up, 2 down, 4 left, 8 right, 16 fire, while 32 and 64 are the keys named
     * by the left and right soft-key labels.
     */
    private int keysDown;
    /**
     * Releases collected since the last update. clearKeys applies them only after the frame is
     * handled, so a press and release between two updates still counts as one press.
     */
    private int keysUp;
    /**
     * keysDown as it stood after the previous update's releases were applied; isEdge compares the
     * current mask against it.
     */
    private int prevKeys;
    /**
     * Loading segment currently being filled, as an index into stageStarts and the per-stage
     * visible mask.
     */
    private int segment;
    /**
     * Exclusive end image index of the current segment: 121 for the last segment, otherwise the
     * next segment's start.
     */
    private int segmentEnd;
    /**
     * Row of sceneScripts being followed. It is static, so the chosen flow stays across scene
     * changes and other classes can read it.
     */
    public static int scriptSet;
    /**
     * Position in the current sceneScripts row; handlers add or subtract from it and then switch
     * to the scene stored there.
     */
    public static int scriptIndex;
    /**
     * Shared by several scenes. In menus it pushes the side arrows outward: 5 when idle, 10 for
     * the frame after a move. It is a countdown in the slide intro, a 0 to 9 blink phase on the
     * press-key screen and a reveal counter on the score list.
     */
    private int blinkTimer;
    /**
     * Lines for the current scene. These may be menu labels, wrapped text, story lines, or
     * settings labels whose on/off suffix holds the pending setting.
     */
    private String menuItems[];
    private String title;
    /**
     * Selected row. In scenes 13 and 14 it is the first visible wrapped line, and in name entry it
     * is the letter slot (0 to 4).
     */
    private int cursor;
    /**
     * First of the at most five list rows drawn; the handlers keep cursor within
     * scrollTop..scrollTop + 4.
     */
    private int scrollTop;
    /**
     * Paint-side blink counter, decremented once per paint. Arrows and hints show while it is
     * below 5 and it resets to 10 after going negative, so they are hidden for five paints and
     * shown for six.
     */
    private byte arrowBlink;
    /**
     * Main-menu row last confirmed. enterState for scene 5 restores it as the cursor, and
     * handleConfirm uses it to tell new game from continue.
     */
    private int lastChoice;
    /**
     * Panel size and position are derived in reset from sprite group 3 and centred on the 240 by
     * 320 screen; panelY is overwritten per scene.
     */
    private int panelWidth;
    private int panelHeight;
    private int panelX;
    private int panelY;
    /**
     * Five letter slots, each an index into the 27-character string "ABCDEFGHIJKLMNOPQRSTUVWXYZ "
     * (26 letters plus space).
     */
    private int nameChars[];
    /**
     * Loading percentage from 0 to 100, drawn as the red bar by paintLoading.
     */
    private int progress;
    /**
     * Animation id passed to GameData.drawBodyParts; reset sets it to -1 until a scene chooses
     * one.
     */
    private int backdrop;
    /**
     * Current animation frame, the ticks left on it, and the number of frames in the backdrop
     * animation.
     */
    private int frameIndex;
    private int frameTimer;
    private int frameTotal;
    /**
     * Next image index to load. 15 means the intro images are all loaded and 121 means the stage
     * images are all loaded. Reaching either value also switches the animation from looping to
     * playing through to its end.
     */
    private int stageFrame;
    /**
     * Position within the sceneBackdrops row of the highlighted character.
     */
    private int sceneStep;
    /**
     * slideX is the moving x of the intro wipe. slideStart and slideTop place image 0 centred, and
     * slideTargetY is the y of the animation drawn under it.
     */
    private int slideTargetY;
    private int slideX;
    private int slideStart;
    private int slideTop;
    /**
     * Spacing between list rows, two glyph heights.
     */
    private int rowHeight;
    /**
     * Y of the first story line; it decreases as the text scrolls up.
     */
    private int textOffset;

    /**
     * Only sets lasting fields; each scene's setup happens in enterState.
     */
    public MenuScreen(Game game) {
        String stageTitles[] = {
            "0.GameCoverShort", 
            "1.GameCover", 
            "2.Stage1Opening", 
            "3.Stage2Boss", 
            "4.Stage4Boss", 
            "5.Stage5Boss", 
            "6.Stage1BGShort", 
            "7.Stage1BG", 
            "8.Stage2BG", 
            "9.Stage3BGShort", 
            "10.Stage3BG", 
            "11.Stage4BG", 
            "12.Stage5BG"};
        frameCount = 0;
        lineHeight = GameData.font.glyphHeight;
        stageFrame = 0;
        this.game = game;
    }

    /**
     * Clears per-scene state before enterState applies the scene's own values, so input, lists and
     * cursors from the previous screen do not leak in. The nameChars array is allocated once and
     * reused, and zeroing it makes each name start as "AAAAA".
     */
    private void reset() {
        keysDown = keysUp = 0;
        blinkTimer = 0;
        menuItems = null;
        title = "";
        cursor = scrollTop = 0;
        arrowBlink = 10;
        backdrop = -1;
        panelWidth = GameData.groupOffsetX[3] - 8;
        panelHeight = GameData.groupOffsetY[3] - lineHeight * 2 - 8;
        // Centres the panel horizontally: a panel 200 wide gives panelX = (240 - 200) / 2 = 20.
        // The same is done vertically with 320.
        panelX = (240 - panelWidth) / 2;
        panelY = (320 - panelHeight) / 2;
        progress = 0;
        rowHeight = lineHeight << 1;
        if (nameChars == null) {
            nameChars = new int[5];
        }
        for (int i = 0; i < nameChars.length; i++) {
            nameChars[i] = 0;
        }
    }

    /**
     * Must follow any change to backdrop. It restarts the animation at frame 0 with that frame's
     * duration and caches the frame count used to detect the end.
     */
    public final void initFrames() {
        frameIndex = 0;
        frameTotal = GameData.getFrameCount(backdrop);
        frameTimer = GameData.getFrameDuration(backdrop, frameIndex);
    }

    /**
     * Returns stage values 0 to 5 unchanged as a byte and any other value as 0, so the slot list
     * built in enterState has at most six rows.
     */
    public final byte toStageByte(int stage) {
        byte value = 0;
        switch(stage) {
            case 0:
                value = 0;
                break;
            case 1:
                value = 1;
                break;
            case 2:
                value = 2;
                break;
            case 3:
                value = 3;
                break;
            case 4:
                value = 4;
                break;
            case 5:
                value = 5;
                break;
        }
        return value;
    }

    /**
     * Called when a scene is entered. It resets shared fields first and then sets up what the new
     * game.currentScene needs: animation, list contents, title and vertical placement.
     */
    public final void enterState() {
        reset();
        switch(game.currentScene) {
            case 0:
                backdrop = 50;
                initFrames();
                // Intro loading starts from image 0 and updateIntro loads up to index 15.
                stageFrame = 0;
                return;
            case 1:
                backdrop = 50;
                segment = 0;
                segmentEnd = 0;
                initFrames();
                // Stage loading starts at image 15, the first index of segment 0.
                stageFrame = 15;
                SoundManager.stopSound();
                return;
            case 2:
                return;
            case 3:
                // Subtraction binds tighter than the shift, so this is (240 - width) / 2, which
                // centres image 0. A width of 200 gives 20.
                slideStart = 240 - GameData.imageWidths[0] >> 1;
                slideTop = 320 - GameData.imageHeights[0] >> 1;
                // The wipe starts 20 px left of the screen. The animation is placed 5 px below the
                // centred image.
                slideX = -20;
                slideTargetY = slideTop + GameData.imageHeights[0] + 5;
                backdrop = 12;
                // Number of updates to wait after slideX passes the right edge before moving to
                // scene 4.
                blinkTimer = 30;
                initFrames();
                return;
            case 4:
                Game.setTrack((byte) 0, false);
                return;
            case 5:
                cursor = lastChoice;
                // Puts the restored cursor in the last of the five visible rows when it is past
                // row 4. For example, cursor 6 gives scrollTop 2, so rows 2 to 6 are shown.
                scrollTop = cursor > 4 ? cursor - 4 : 0;
                blinkTimer = 10;
                // Mode 1 adds "Reanudar el juego" as the first item, which shifts every other item
                // down by one. handleConfirm's lastChoice values rely on this shift.
                if (Game.mode == 1) {
                    menuItems = (new String[] {
                        "Reanudar el juego", "Iniciar Juego", "Continuar", "Mejor Puntuacion", "Configuracion", "Instrucciones", "Acerca de"
                    });
                } else {
                    menuItems = (new String[] {
                        "Iniciar Juego", "Continuar", "Mejor Puntuacion", "Configuracion", "Instrucciones", "Acerca de"
                    });
                }
                // Centres the rows vertically: (320 - rows * rowHeight) / 2.
                panelY = (320 - menuItems.length * rowHeight) >> 1;
                return;
            case 6:
                menuItems = (new String[] {
                    "Esto borrara el juego", "guardado. Estas seguro?"
                });
                panelY = (320 - menuItems.length * rowHeight) >> 1;
                return;
            case 7:
                blinkTimer = 10;
                // One row per reachable stage, 0 to slotCount, with labels taken from
                // StageScreen.stageLabels.
                byte slots = toStageByte(Game.slotCount);
                menuItems = new String[slots + 1];
                for (int i = 0; i < slots + 1; i++) {
                    menuItems[i] = StageScreen.stageLabels[i];
                }
                panelY = (320 - menuItems.length * rowHeight) >> 1;
                return;
            case 8:
                // The first character is highlighted, and its first animation from sceneBackdrops
                // row 0 is shown.
                cursor = sceneStep = 0;
                backdrop = sceneBackdrops[0][sceneStep];
                initFrames();
                menuItems = new String[] {
                    "Agripa", "Claudia"
                };
                panelY = (320 - menuItems.length * rowHeight) >> 1;
                return;
            case 9:
            case 10:
                menuItems = new String[2];
                // Labels are built from the current state. handleSettings only edits these strings
                // and compares them with the real state when the screen is left.
                menuItems[0] = "Sonido" + (SoundManager.isSoundEnabled() ? " Encendido" : " Apagado");
                menuItems[1] = "Violencia" + (Game.violence ? " Encendido" : " Apagado");
                title = "Configuracion";
                panelY = (320 - menuItems.length * rowHeight) >> 1;
                return;
            case 11:
                menuItems = new String[] {
                    "Reanudar el juego", "Configuracion", "Volver al titulo"
                };
                title = "Pausado";
                panelY = (320 - menuItems.length * rowHeight) >> 1;
                return;
            case 12:
                menuItems = Game.scoreTexts;
                title = "Mejor Puntuacion";
                // Score rows are laid out from a fixed top instead of being centred.
                panelY = 30;
                return;
            case 13:
                // Wrapped to the panel width less 5 px; paintScrollList then shows nine lines per
                // page.
                menuItems = GameData.font.wrapText("Your objective is to reach the Coliseum and get the throne. Knock down the upcoming enemies.  To apply Super Combo on enemies, part of your HP will be used up. After completing the quest in the role of Agrippa, an extra character can be used.\n\n2/Up:\n Move Up\n8/Down:\n Move Down\n4/Left:\n Move Left\n6/Right:\n Move Right\n5/Fire:\n Smash / Pick items\n0:\n Super Combo\nLeft Soft Key:\n Main Menu\nRight Soft Key:\n Paused\n\nYou may adjust the violence level at Settings.".toCharArray(), panelWidth - 5);
                title = "Instrucciones";
                // Centres a nine-row page, one screen of paintScrollList, and then shifts it down
                // one row.
                panelY = ((320 - (9 * rowHeight)) >> 1) + rowHeight;
                return;
            case 14:
                menuItems = GameData.font.wrapText("Northwind\nRoma: Trono del Destino\nV.1.0.0\n\nProgramado por Northwind.\n(c) Northwind 2007.\nAll Rights Reserved.\nhttp://corp.northwind.example".toCharArray(), panelWidth - 5);
                title = "Acerca de";
                panelY = ((320 - (9 * rowHeight)) >> 1) + rowHeight;
                return;
            case 15:
                menuItems = new String[] {
                    "Tu Nombre: "
                };
                title = "Ingrese su nombre";
                panelY = ((320 - (9 * rowHeight)) >> 1) + rowHeight;
                return;
            case 16:
                if (Game.lives > 0) {
                    menuItems = new String[] {
                        "\u00BFQuieres volver\na intentarlo?"
                    };
                    title = "Continuar";
                } else {
                    menuItems = new String[] {
                        ""
                    };
                    title = "Juego Perdido";
                }
                cursor = 0;
                panelY = (320 - menuItems.length * rowHeight) >> 1;
                return;
            case 17:
                // Wrapped to 216 px. A textOffset of 286 places the first line near the bottom so
                // the block scrolls upward.
                menuItems = GameData.font.wrapText(storyTexts[Game.stageIndex].toCharArray(), 216);
                textOffset = 286;
                return;
            case 19:
                menuItems = GameData.font.wrapText("Tras la muerte de Cesar Augusto, Tiberio y su sobrino Agripa habian sido nombrados coherederos del Imperio Romano. Venus, la amante de Agripa, auguro que Tiberio sera un tirano cruel e implacable y que Agripa debera quitarle el trono a su tio. Tiberio escucho el mensaje detras de la cortina. Para su sorpresa, Agripa fue condenado a ser el asesino de sus hermanos y desterrado al dia siguiente. Agripa se vengo de la acusacion y lucho por regresar al Palacio. \u00BFTiberio podra conservar su trono?".toCharArray(), 216);
                textOffset = 286;
                return;
            case 20:
                // Preselects the middle option; reset had set the cursor to 0.
                cursor = 1;
                menuItems = new String[] {
                    "Facil", "Normal", "Dificil"
                };
                panelY = (320 - (menuItems.length) * (rowHeight)) >> 1;
                break;
        }
    }

    /**
     * Nothing needs to be redrawn or rebuilt here; render repaints from the fields each frame.
     */
    public final void refresh() {
    }

    public final void pause() {
        // Stops audio while the host is suspended.
        SoundManager.stopSound();
    }

    /**
     * Only the pause menu reacts. It sets mode 1 and goes to scene 18.
     */
    public final void resume() {
        switch(game.currentScene) {
            case 11:
                Game.mode = 1;
                game.setScene((byte) 18);
                break;
        }
    }

	/**
	* Updates the initial loading screen.
	*/
    private void updateIntro() {
        // Counts down the current animation frame and steps to the next one when its time runs
        // out.
        if (frameTimer > 0) {
            frameTimer--;
        }
        if (frameTimer <= 0) {
            // While images are still loading, frameIndex wraps at 5 so the first five frames loop.
            // Once all 15 are loaded, it runs through to frameTotal, then resets the game and
            // starts the slide intro.
            if (stageFrame == 15) {
                frameIndex++;
            } else {
                frameIndex = (frameIndex + 1) % 5;
            }
            if (frameIndex >= frameTotal) {
                Game.resetGame();
                game.setScene((byte) 3);
            } else {
                frameTimer = GameData.getFrameDuration(backdrop, frameIndex);
            }
        }
        if (stageFrame != 15) {
            // Loading is time-boxed: batches of up to five images until 100 ms have passed, so
            // each update returns and the bar can be redrawn between batches.
            long start = System.currentTimeMillis();
            SpriteRenderer g = game.renderer;
            while (System.currentTimeMillis() - start < 100L && stageFrame < 15) {
                int next;
                for (next = stageFrame; next < stageFrame + 5 && next < 15; next++) {
                    g.loadImage(next);
                }
                stageFrame = next;
            }
            // For example, stageFrame 10 gives 100 * 10 / 15 = 66 percent in integer division.
            progress = (100 * stageFrame) / 15;
        }
    }

    /** UPDATES **/

    private void updateStageLoading() {
        if (frameCount > 10000) {
            frameCount = 0;
        }
        frameCount++;
        // Six loading segments. The first (image 15) and the last (20 to 120) are always loaded.
        // The switch adds the segments the current stage uses: stages 0 and 1 add 4, stage 2 adds
        // 1, stage 3 adds 1 to 3, stage 5 adds 1, 2 and 4, and stage 4 adds none.
        boolean visible[] = {
            true, false, false, false, false, true
        };
        switch(Game.stageIndex) {
            case 0:
                visible[4] = true;
                break;

            case 1:
                visible[4] = true;
                break;

            case 2:
                visible[1] = true;
                break;

            case 3:
                visible[1] = true;
                visible[2] = true;
                visible[3] = true;          
                break;

            case 5:
                visible[1] = true;
                visible[2] = true;
                visible[4] = true;
                break;

            default:
                break;
        }
        if (frameTimer > 0) {
            frameTimer--;
        }
        if (frameTimer <= 0) {
            // The same animation rule as updateIntro, with 121 as the fully loaded mark.
            if (stageFrame == 121) {
                frameIndex++;
            } else {
                frameIndex = (frameIndex + 1) % 5;
            }
            if (frameIndex >= frameTotal) {
                // When loading ends, the main-menu memory is cleared and the flow moves to the
                // next sceneScripts entry. The index is capped at the last entry so it never runs
                // past the row.
                lastChoice = 0;
                if (scriptIndex < sceneScripts[scriptSet].length - 1) {
                    scriptIndex++;
                }
                game.setScene(sceneScripts[scriptSet][scriptIndex]);
            } else {
                frameTimer = GameData.getFrameDuration(backdrop, frameIndex);
            }
        }
        if (stageFrame != 121) {
            long start = System.currentTimeMillis();
            SpriteRenderer g = game.renderer;
            while (System.currentTimeMillis() - start < 100L && stageFrame < 121) {
                // Skip the image ranges that this stage does not use
                while (!visible[segment]) {
                    if (segment < visible.length - 1) {
                        segment++;
                        stageFrame = stageStarts[segment];
                    }
                }

                // After the skip loop the current segment is visible, so this gives 121 for the
                // last segment and otherwise the next segment's start.
                segmentEnd = visible[segment] ? segment >= visible.length - 1 ? 121 : stageStarts[segment + 1] : 0;
                int next;
                // Loads at most five images per pass without crossing the segment end or 121.
                for (next = stageFrame; next < stageFrame + 5 && next < segmentEnd && next < 121; next++) {
                    g.loadImage(next);
                }

                stageFrame = next;
                // On finishing a segment, moves to the next one. For stage 2: image 15 loads, then
                // 16, then segments 2 to 4 are skipped and stageFrame jumps to 20 and runs up to
                // 121.
                if (stageFrame == segmentEnd && segment < visible.length - 1) {
                    segment++;
                    stageFrame = stageStarts[segment];
                }
            }
            // Progress is measured over the 106 images from 15 to 120, so 121 gives exactly 100.
            // Skipped segments make the bar jump forward.
            progress = ((stageFrame - 15) * 100) / 106;
        }
    }

	/**
	* Updates the sound prompt scene.
	*/
    private void updateSoundPrompt() {
        // Either choice stores the sound setting and moves on to intro loading in scene 0.
        if (isPressed(32) && isEdge(32)) {
            SoundManager.setSoundEnabled(true);
            game.setScene((byte) 0);
            return;
        }
        if (isPressed(64) && isEdge(64)) {
            SoundManager.setSoundEnabled(false);
            game.setScene((byte) 0);
        }
    }

	/**
	* Updates the sliding intro scene.
	*/
    private void updateSlide() {
        // Moves 15 px per update from -20, so the edge passes 240 after 18 updates (-20 + 15 * 18
        // = 250).
        slideX += 15;
        if (frameTimer > 0) {
            frameTimer--;
        }
        if (frameTimer <= 0) {
            // The slide animation loops for as long as the scene lasts.
            frameIndex = (frameIndex + 1) % frameTotal;
            frameTimer = GameData.getFrameDuration(backdrop, frameIndex);
        }
        // The non-zero check stops the countdown at 0, so the change to scene 4 is requested only
        // once.
        if (slideX > 240 && blinkTimer != 0) {
            blinkTimer--;
            if (blinkTimer <= 0) {
                game.setScene((byte) 4);
            }
        }
    }

    /**
     * Main-menu input. Fire or key 32 confirms, key 64 exits the game, and up and down move the
     * cursor within a five-row scrolling window.
     */
    public final void handleMenu() {
        blinkTimer = 5;
        if ((isPressed(16) && isEdge(16)) || (isPressed(32) && isEdge(32))) {
            lastChoice = cursor;
            new StringBuffer().append("").append(lastChoice).toString();
            String choice;
            // Items are matched by label text rather than position because the mode-1 list has an
            // extra first item.
            if ((choice = menuItems[cursor]).equals("Reanudar el juego")) {
                Game.mode = 2;
                game.setScene((byte) 18);
            } else {
                if (choice.equals("Iniciar Juego")) {
                    // With no suspended game, a new game starts directly on script row 0 at stage
                    // 0. With a suspended game (mode 1), scene 6 asks before overwriting it.
                    switch (Game.mode) {
                        case 0:
                            scriptSet = 0;
                            scriptIndex = 0;
                            game.setStage((byte) 0);
                            Game.musicTrack = 1;
                            Game.mode = 0;
                            game.setScene(sceneScripts[scriptSet][scriptIndex]);
                            break;
                        case 1:
                            cursor = 0;
                            game.setScene((byte) 6);
                            break;
                    }
                } else {
                    if (choice.equals("Continuar")) {
                        switch (Game.mode) {
                            case 0:
                                // Continue uses script row 2, which includes the stage-slot
                                // screen.
                                scriptSet = 2;
                                scriptIndex = 0;
                                game.setScene(sceneScripts[scriptSet][scriptIndex]);
                                break;
                            case 1:
                                cursor = 1;
                                game.setScene((byte) 6);
                                break;
                        }
                    } else if (choice.equals("Mejor Puntuacion")) {
                        game.setScene((byte) 12);
                    } else if (choice.equals("Configuracion")) {
                        game.setScene((byte) 9);
                    } else if (choice.equals("Instrucciones")) {
                        game.setScene((byte) 13);
                    } else if (choice.equals("Acerca de")) {
                        game.setScene((byte) 14);
                    }
                }
                return;
            }
        } else if (isPressed(64) && isEdge(64)) {
            game.exitGame();
            return;
        } else if (isPressed(1) && isEdge(1)) {
            blinkTimer = 10;
            // Moving above the window scrolls it up one row.
            if (cursor > 0) {
                cursor--;
                if (cursor < scrollTop) {
                    scrollTop--;
                    return;
                }
            }
        } else if (isPressed(2) && isEdge(2)) {
            blinkTimer = 10;
            // Moving below the window scrolls it down. With 7 items, going from cursor 4 to 5
            // makes scrollTop 1.
            if (cursor < menuItems.length - 1) {
                cursor++;
                if (cursor > scrollTop + 4) {
                    scrollTop++;
                }
            }
        }
    }

    /**
     * Confirms replacing the suspended game. lastChoice is 1 for "Iniciar Juego" and 2 for
     * "Continuar", their positions in the mode-1 list. Key 64 returns to the menu.
     */
    private void handleConfirm() {
        if (isPressed(32) && isEdge(32)) {
            Game.mode = 0;
            if (lastChoice == 1) {
                scriptSet = 0;
                game.setStage((byte) 0);
                Game.musicTrack = 1;
                Game.mode = 0;
            } else if (lastChoice == 2) {
                scriptSet = 2;
            }
            // After mode drops to 0, the menu loses its first item. Lowering lastChoice by one
            // keeps the restored cursor on the same label: 2 ("Continuar") becomes 1, where
            // "Continuar" sits in the shorter list.
            lastChoice--;
            scriptIndex = 0;
            game.setScene(sceneScripts[scriptSet][scriptIndex]);
            return;
        } else if (isPressed(64) && isEdge(64)) {
            game.setScene((byte) 5);
        }
    }

    /**
     * Difficulty picker, entry 0 of every script row. Confirming sets difficulty and starting
     * lives; key 64 returns to the main menu.
     */
    private void handleDifficulty() {
        blinkTimer = 5;
        if ((isPressed(16) && isEdge(16)) || (isPressed(32) && isEdge(32))) {
            switch (cursor) {
                case 0: // Easy
                    Game.difficulty = 0;
                    break;
                case 1: // Normal
                    Game.difficulty = 1;
                    break;
                case 2: // Hard
                    Game.difficulty = 2;
                    break;
            }
            switch (Game.difficulty) {
                case 2: // Hard
                    // Hard starts with 3 lives and the other levels with 5.
                    Game.lives = 3;
                    break;
                default:
                    Game.lives = 5;
            }
            // With singleStep the flow goes to the next entry, character select. Otherwise it
            // skips two entries, past character select: row 0 then shows story 19, and row 2 shows
            // slot select 7.
            if (Game.singleStep) {
                scriptIndex++;
            } else {
                scriptIndex += 2;
            }
            game.setScene(sceneScripts[scriptSet][scriptIndex]);
            return;
        }

        if (isPressed(64) && isEdge(64)) {
            game.setScene((byte) 5);
            return;
        }

        if (isPressed(1) && isEdge(1)) {
            blinkTimer = 10;
            if (cursor > 0) {
                cursor--;
            }
        } else if (isPressed(2) && isEdge(2)) {
            blinkTimer = 10;
            if (cursor < menuItems.length - 1) {
                cursor++;
            }
        }
    }


    /**
    * Selection of the Level or Stage
    */
    private void handleSlot() {
        blinkTimer = 5;
        if ((isPressed(16) && isEdge(16)) || (isPressed(32) && isEdge(32))) {
            Game.mode = 0;
            // Each slot sets its stage and the music track for it; cursors outside 0 to 5 leave
            // both unchanged.
            switch (cursor) {
                case 0:
                    game.setStage((byte) 0);
                    Game.musicTrack = 1;
                    break;
                case 1:
                    game.setStage((byte) 1);
                    Game.musicTrack = 2;
                    break;
                case 2:
                    game.setStage((byte) 2);
                    Game.musicTrack = 1;
                    break;
                case 3:
                    game.setStage((byte) 3);
                    Game.musicTrack = 3;
                    break;
                case 4:
                    game.setStage((byte) 4);
                    Game.musicTrack = 3;
                    break;
                case 5:
                    game.setStage((byte) 5);
                    Game.musicTrack = 4;
                    break;
                default:
                    break;
            }
            // Moves to the entry after the slot screen, the loading scene 1 in rows 2 and 3.
            scriptIndex++;
            game.setScene(sceneScripts[scriptSet][scriptIndex]);
            return;
        }
        if (isPressed(64) && isEdge(64)) {
            // Going back mirrors the forward step from handleDifficulty. With singleStep it
            // returns to character select, and if the second character had raised scriptSet, that
            // raise is undone. Otherwise it returns two entries to the difficulty screen.
            if (Game.singleStep) {
                scriptIndex--;
                if (Game.charSelect == 6) {
                    scriptSet--;
                }
            } else {
                scriptIndex -= 2;
            }
            game.setScene(sceneScripts[scriptSet][scriptIndex]);
            return;
        }
        if (isPressed(1) && isEdge(1)) {
            blinkTimer = 10;
            if (cursor > 0) {
                cursor--;
                if (cursor < scrollTop) {
                    scrollTop--;
                    return;
                }
            }
        } else if (isPressed(2) && isEdge(2)) {
            blinkTimer = 10;
            // Limits the cursor to slotCount, matching the slotCount + 1 rows in the list.
            if (cursor < Game.slotCount) {
                cursor++;
                if (cursor > scrollTop + 4) {
                    scrollTop++;
                }
            }
        }
    }

	/**
	* Character Selection
	*/
    private void handleCharacter() {
        if (frameTimer > 0) {
            frameTimer--;
        }
        if (frameTimer <= 0) {
            frameIndex++;
            if (frameIndex >= frameTotal) {
                // When the current animation ends, the next one in the highlighted character's row
                // plays, wrapping around.
                sceneStep = (sceneStep + 1) % sceneBackdrops[cursor].length;
                backdrop = sceneBackdrops[cursor][sceneStep];
                initFrames();
            } else {
                frameTimer = GameData.getFrameDuration(backdrop, frameIndex);
            }
        }

        blinkTimer = 5;
        if ((isPressed(16) && isEdge(16)) || (isPressed(32) && isEdge(32))) {
            // Choosing the second character also raises scriptSet by one (0 to 1, or 2 to 3),
            // switching to the row that has no story scenes.
            switch (cursor) {
                case 0:
                    Game.charSelect = 0;
                    break;
                case 1:
                    Game.charSelect = 6;
                    scriptSet++;
                    break;
            }
            scriptIndex++;
            game.setScene(sceneScripts[scriptSet][scriptIndex]);
            return;
        }
        if (isPressed(64) && isEdge(64)) {
            // Steps back to the previous entry, the difficulty screen.
            scriptIndex--;
            game.setScene(sceneScripts[scriptSet][scriptIndex]);
            return;
        }
        if (isPressed(4) && isEdge(4)) {
            blinkTimer = 10;
            // Left and right wrap around the two characters and restart that character's animation
            // sequence from its first entry.
            cursor--;
            if (cursor < 0) {
                cursor = menuItems.length - 1;
            }
            sceneStep = 0;
            backdrop = sceneBackdrops[cursor][sceneStep];
            initFrames();
            return;
        }
        if (isPressed(8) && isEdge(8)) {
            blinkTimer = 10;
            cursor++;
            if (cursor > menuItems.length - 1) {
                cursor = 0;
            }
            sceneStep = 0;
            backdrop = sceneBackdrops[cursor][sceneStep];
            initFrames();
        }
    }

    /**
     * Stage story entry point. An empty wrapped text skips straight to scene 18; otherwise the
     * text scrolls.
     */
    private void handleStoryInput() {
        if (isEmpty()) {
            game.setScene((byte) 18);
        } else {
            handleStoryText();
        }
    }

    private void handleStoryText() {
        int topY = 0;
        // True while the bottom of the text block (textOffset + lines * 21) is still below y 42.
        // For 10 lines starting at 286, scrolling continues until textOffset drops to -168, which
        // takes 454 updates without input.
        boolean allVisible = (topY = textOffset + menuItems.length * 21) > 42;
        if (allVisible) {
            textOffset--;
        } else {
            // The scroll has finished, so the next script entry is shown, capped at the row's last
            // entry.
            if (scriptIndex < sceneScripts[scriptSet].length - 1) {
                scriptIndex++;
            }
            game.setScene(sceneScripts[scriptSet][scriptIndex]);
        }
        // Key 32 skips the rest of the story.
        if (isPressed(32) && isEdge(32)) {
            if (scriptIndex < sceneScripts[scriptSet].length - 1) {
                scriptIndex++;
            }
            game.setScene(sceneScripts[scriptSet][scriptIndex]);
            return;
        }
        // Any other held key adds 2 px per update on top of the automatic 1 px, so the text moves
        // 3 px per frame while the key is down.
        if (keysDown != 0) {
            if (allVisible) {
                textOffset -= 2;
            } else {
                if (scriptIndex < sceneScripts[scriptSet].length - 1) {
                    scriptIndex++;
                }
                game.setScene(sceneScripts[scriptSet][scriptIndex]);
            }
        }
    }

    /**
     * Settings input. Confirm only flips the suffix of the selected label. The real sound and
     * violence settings change when the screen is left with key 64, based on how the labels differ
     * from the current state.
     */
    private void handleSettings() {
        blinkTimer = 5;
        if ((isPressed(16) && isEdge(16)) || (isPressed(32) && isEdge(32))) {
            if (cursor == 0) {
                if (menuItems[0].endsWith(" Apagado")) {
                    menuItems[0] = "Sonido Encendido";
                    return;
                }
                menuItems[0] = "Sonido Apagado";
                return;
            } else
            if (cursor == 1) {
                if (menuItems[1].endsWith(" Apagado")) {
                    menuItems[1] = "Violencia Encendido";
                    return;
                }
                menuItems[1] = "Violencia Apagado";
                return;
            } else
            if (cursor == 2) {
                return;
            }
        } else {
            if (isPressed(64) && isEdge(64)) {
                boolean soundEnabled;
                // Turning sound on. In mode 1 the title track is not restarted here, but in every
                // case musicTrack is set by stage with the same mapping handleSlot uses.
                if (!(soundEnabled = SoundManager.isSoundEnabled()) && menuItems[0].endsWith(" Encendido")) {
                    if (!SoundManager.isSoundEnabled()) {
                        SoundManager.setSoundEnabled(true);
                        if (Game.mode != 1) {
                            Game.setTrack((byte) 0, false);
                        }
                    }
                    switch (Game.stageIndex) {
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
                            break;
                    }
                } else if (soundEnabled && menuItems[0].endsWith(" Apagado")) {
                    SoundManager.stopSound();
                    SoundManager.setSoundEnabled(false);
                }
                boolean violence;
                if (!(violence = Game.violence) && menuItems[1].endsWith(" Encendido")) {
                    Game.violence = true;
                } else if (violence && menuItems[1].endsWith(" Apagado")) {
                    Game.violence = false;
                }
                game.resetScreen();
                // Scene 9 was opened from the main menu and returns there. Scene 10 was opened
                // from the pause menu and goes back to scene 18 with mode 1.
                switch (game.currentScene) {
                    case 9:
                        game.setScene((byte) 5);
                        break;
                    case 10:
                        Game.mode = 1;
                        game.setScene((byte) 18);
                        break;
                }
                return;
            }
            if (isPressed(1) && isEdge(1)) {
                blinkTimer = 10;
                if (cursor > 0) {
                    cursor--;
                    return;
                }
            } else if (isPressed(2) && isEdge(2)) {
                blinkTimer = 10;
                if (cursor < menuItems.length - 1) {
                    cursor++;
                    return;
                }
            }
        }
    }

    /**
     * Pause menu. Left and right wrap over the three items; confirm resumes (mode 2), opens
     * settings as scene 10, or returns to the title in mode 1, which later adds the main menu's
     * resume item.
     */
    public final void handlePause() {
        blinkTimer = 5;
        if ((isPressed(16) && isEdge(16)) || (isPressed(32) && isEdge(32))) {
            if (cursor == 0) {
                Game.mode = 2;
                game.setScene((byte) 18);
                return;
            }
            if (cursor == 1) {
                game.setScene((byte) 10);
                return;
            }
            if (cursor == 2) {
                Game.mode = 1;
                Game.setTrack((byte) 0, false);
                game.setScene((byte) 5);
                return;
            }
        } else if (isPressed(4) && isEdge(4)) {
            blinkTimer = 10;
            cursor--;
            if (cursor < 0) {
                cursor = menuItems.length - 1;
                return;
            }
        } else
        if (isPressed(8) && isEdge(8)) {
            blinkTimer = 10;
            cursor++;
            if (cursor > menuItems.length - 1) {
                cursor = 0;
                return;
            }
        }
    }

    public final void handleNameEntry() {
        if (isPressed(4) && isEdge(4)) {
            if (cursor > 0) {
                cursor--;
                return;
            }
        } else if (isPressed(8) && isEdge(8)) {
            if (cursor < nameChars.length - 1) {
                cursor++;
                return;
            }
        } else {
            if (isPressed(1) && isEdge(1)) {
                // Steps back one character with wraparound. Adding 27 - 1 before the modulo avoids
                // a negative result, so 0 ("A") becomes 26 (space).
                nameChars[cursor] = (nameChars[cursor] + "ABCDEFGHIJKLMNOPQRSTUVWXYZ ".length() - 1) % "ABCDEFGHIJKLMNOPQRSTUVWXYZ ".length();
                return;
            }
            if (isPressed(2) && isEdge(2)) {
                // Steps forward one character, with 26 (space) wrapping to 0 ("A").
                nameChars[cursor] = (nameChars[cursor] + 1) % "ABCDEFGHIJKLMNOPQRSTUVWXYZ ".length();
                return;
            }
            if ((isPressed(16) && isEdge(16)) || (isPressed(32) && isEdge(32))) {
                String name = "";
                // Builds the five-character name from the slots and then shows the score table.
                for (int i = 0; i < 5; i++) {
                    name += "ABCDEFGHIJKLMNOPQRSTUVWXYZ ".charAt(nameChars[i]);
                }
                game.saveName(name);
                Game.setTrack((byte) 0, false);
                game.setScene((byte) 12);
            }
        }
    }

    /**
     * Continue screen. With lives left, confirming reloads the stage via scene 1 with mode 2 and
     * key 64 ends the game. With no lives, confirm ends it.
     */
    public final void handleContinue() {
        blinkTimer = 5;
        if (Game.lives > 0) {
            if ((isPressed(16) && isEdge(16)) || (isPressed(32) && isEdge(32))) {
                Game.mode = 2;
                Game.lives--;
                // Lives are set to 4 on hard and 6 otherwise, replacing the value just
                // decremented.
                switch (Game.difficulty) {
                    case 2: // Hard
                        Game.lives = 4;
                        break;
                    default:
                        Game.lives = 6;
                }
                Game.resumeFlag = 0;
                game.setScene((byte) 1);
                return;
            }
            if (isPressed(64) && isEdge(64)) {
                game.finishGame();
                return;
            }
        } else {
            if ((isPressed(16) && isEdge(16)) || (isPressed(32) && isEdge(32))) {
                game.finishGame();
                return;
            }
        }
    }

    /**
     * Runs one frame of the current scene.
     */
    public final void update() {
        switch (game.currentScene) {
            case 0:
                updateIntro();
                break;

            case 1:
                updateStageLoading();
                break;

            case 2:
                updateSoundPrompt();
                break;

            case 3:
                updateSlide();
                break;

            case 4:
                // Cycles 0 to 9; paintPressKey shows its prompt for values up to 6.
                blinkTimer++;
                blinkTimer %= 10;
                // Reacts to any key held, not only a fresh press.
                if (keysDown != 0) {
                    game.setScene((byte) 5);
                }
                break;

            case 5:
                handleMenu();
                break;

            case 6:
                handleConfirm();
                break;

            case 7:
                handleSlot();
                break;

            case 8:
                handleCharacter();
                break;

            case 9:
            case 10:
                handleSettings();
                break;

            case 11:
                handlePause();
                break;

            case 12:
                // Grows to 15 so paintScores reveals one more row every three updates.
                if (blinkTimer < 15) {
                    blinkTimer++;
                }
                if (isPressed(64) && isEdge(64)) {
                    game.setScene((byte) 5);
                }
                break;

            case 13:
            case 14:
                if (isPressed(64) && isEdge(64)) {
                    game.setScene((byte) 5);
                } else if (isPressed(1) && isEdge(1)) {
                    // Pages by nine lines, the page size of paintScrollList. With 20 lines the
                    // cursor goes 0, 9, 18 and stops, because 18 is not below 20 - 9.
                    if (cursor > 0) {
                        cursor -= 9;
                    }
                } else if (isPressed(2) && isEdge(2) && cursor < menuItems.length - 9) {
                    cursor += 9;
                }
                break;

            case 15:
                handleNameEntry();
                break;

            case 16:
                handleContinue();
                break;

            case 17:
                handleStoryInput();
                break;

            case 19:
                handleStoryText();
                break;

            case 20:
                handleDifficulty();
                break;
        }
        // Releases are applied only after the handlers have run, and the snapshot is taken
        // afterwards. A key still held is then already in prevKeys, so it does not count as a new
        // press next frame.
        Game.endFrame();
        clearKeys();
        prevKeys = keysDown;
    }

    /**
     * Draws the current scene. Scenes with no case here, such as 18, draw nothing from this class.
     */
    public final void render(SpriteRenderer g) {
        switch (game.currentScene) {
            case 0:
            case 1:
                paintLoading(g);
                break;

            case 2:
                paintSoundPrompt(g);
                break;

            case 3:
                paintSlide(g);
                break;

            case 4:
                paintPressKey(g);
                break;

            case 5:
                paintMenu(g);
                break;

            case 6:
                paintConfirm(g);
                break;

            case 7:
                paintSlotList(g);
                break;

            case 8:
                paintCharacter(g);
                break;

            case 9:
            case 10:
                paintSettings(g);
                break;

            case 11:
                paintPauseMenu(g);
                break;

            case 12:
                paintScores(g);
                break;

            case 13:
                paintTextPage(g);
                break;

            case 14:
                paintAbout(g);
                break;

            case 15:
                paintNameEntry(g);
                break;

            case 16:
                paintContinue(g);
                break;

            case 17:
                paintStory(g);
                break;

            case 19:
                paintStoryText(g);
                break;

            case 20:
                paintDifficulty(g);
                break;

            default:
                break;
        }
    }

    private void paintLoading(SpriteRenderer g) {
        g.setColorValue(0x151208);
        g.fillRect(0, 0, 240, 320);
        GameData.drawBodyParts(g, backdrop, frameIndex, 120, 160, 0);
        g.setColorValue(0xffffff);
        g.drawRect(20, 170, 200, 7);
        g.setColorValue(0xff0000);
        // Fills up to 197 px inside the 200 px outline: 50 percent gives 98 px.
        g.fillRect(22, 172, (197 * progress) / 100, 4);
    }

    private void paintSoundPrompt(SpriteRenderer g) {
        g.setColorValue(0x151208);
        g.fillRect(0, 0, 240, 320);
        // Centred vertically by subtracting the glyph height before halving.
        GameData.font.drawStringAligned(g, 120, (320 - lineHeight) >> 1, "Habilitar Sonido?", (byte) 1);
        paintSoftKeys(g, "Si", "No");
    }

    private void paintSlide(SpriteRenderer g) {
        g.setColorComponents(255, 255, 255);
        g.fillRect(0, 0, 240, 320);
        // Wipe effect: image 0 is revealed from slideStart up to the moving slideX, and the
        // animation is drawn at that same x.
        if (slideX > slideStart) {
            g.drawImageCell(0, slideStart, slideTop, slideX - slideStart, GameData.imageHeights[0], 0, 0);
        }
        GameData.drawBodyParts(g, backdrop, frameIndex, slideX, slideTargetY, 0);
    }

    private void paintPressKey(SpriteRenderer g) {
        g.setColorValue(0); // black
        g.fillRect(0, 0, 240, 320);
        GameData.drawSpriteParts(g, 0, 0, 0, 0);

        // The prompt is hidden for blinkTimer 7 to 9, so it blinks on for 7 of every 10 updates.
        if (blinkTimer > 6 ) {
            return;
        } else {
            GameData.font.drawStringAligned(g, 120, 193, "Presione cualquier tecla", (byte)1);
        } 
    }

    private void paintMenu(SpriteRenderer g) {

        g.setColorValue(0x151208);
        g.fillRect(0, 0, 240, 320);
        g.drawImage(12, 0, 40);
        GameData.drawSpriteParts(g, 2, (240 - GameData.groupOffsetX[2]) / 2, 10, 0);

        int y = 126;
        // Draws five rows from scrollTop, 28 px apart; the main-menu list has 6 or 7 items.
        for (int i = scrollTop; i < scrollTop + 5; i++) { // for loop for each item
            GameData.font.drawStringAligned(g, 120, y, menuItems[i], (byte)1);
            y+=28; // shift down 28
        }

        // Arrows sit 2 px lower than their row's text.
        y = 128 + 28*(cursor - scrollTop);

        // Scroll arrows appear only when the list is longer than the window. The down arrow hides
        // once the last five items are shown.
        if (menuItems.length > 5) {
            if (--arrowBlink < 5) {
                if (scrollTop != 0) {
                    g.drawImage(4, 115, 116); // Up  
                }
                    
                if (scrollTop != menuItems.length - 5) {
                    g.drawImage(3, 115, 256); // Down
                }
                     
            }
            if (arrowBlink < 0) { 
                arrowBlink = 10; 
            }
        }

        // The side arrows frame the selected label and move outward by blinkTimer.
        g.drawImageDirect(2, ((240 - GameData.font.stringWidth(menuItems[cursor])) >> 1) - blinkTimer - GameData.imageWidths[2], y, 1); // Left arrow
        g.drawImage(2, ((240 + GameData.font.stringWidth(menuItems[cursor])) >> 1) + blinkTimer, y); // Right arrow
        paintSoftKeys(g, "Seleccionar", "Salir");
    }

    /**
	* Shows the confirmation for overwriting the saved game.
	*/
    private void paintConfirm(SpriteRenderer g) {
        // Only the bottom 80 px strip is cleared; the two lines are placed just above and below y
        // 280.
        g.setColorValue(0x151208);
        g.fillRect(0, 240, 240, 80);
        GameData.font.drawStringAligned(g, 120, 280 - (lineHeight * 3 >> 1) - 1, menuItems[0], (byte) 1);
        GameData.font.drawStringAligned(g, 120, 280 - (lineHeight >> 1) + 1, menuItems[1], (byte) 1);
        paintSoftKeys(g, "Confirmar", "Atras"); // Confirm  Back
    }

	/**
	* Shows the difficulty choices.
	*/
    private void paintDifficulty(SpriteRenderer g) {
        g.setColorValue(0x151208);
        g.fillRect(0, 0, 240, 320);
        g.drawImage(12, 0, 40);
        GameData.drawSpriteParts(g, 2, (240 - GameData.groupOffsetX[2]) / 2, 10, 0);

        // Draws exactly three rows, matching the difficulty list, 28 px apart from y 156.
        int y = 156;
        for(int i = 0; i < 3; i++) {
            GameData.font.drawStringAligned(g, 120, y, menuItems[i], (byte) 1);
            y += 28;
        }
        
        y = 158 + 28 * cursor;
        g.drawImageDirect(2, ((240 - GameData.font.stringWidth(menuItems[cursor])) >> 1) - blinkTimer - GameData.imageWidths[2], y, 1);
        g.drawImage(2, ((240 + GameData.font.stringWidth(menuItems[cursor])) >> 1) + blinkTimer, y);
        paintSoftKeys(g, "Seleccionar", "Atras"); // Select and Back
    }

	/**
	* Shows the selection of the Level/Stage.
	*/
    private void paintSlotList(SpriteRenderer g) {
        g.setColorValue(0x151208); 
        g.fillRect(0, 0, 240, 320);
        g.drawImage(12, 0, 40);
        GameData.drawSpriteParts(g, 2, (240 - GameData.groupOffsetX[2]) / 2, 10, 0);
        
        int y = 126;
        // Shows five rows, or all slotCount + 1 rows when there are fewer than five.
        for (int i = scrollTop; i < (Game.slotCount > 4 ? scrollTop + 5 : scrollTop + Game.slotCount + 1); i++) {
            GameData.font.drawStringAligned(g, 120, y, menuItems[i], (byte) 1);
            y+=28;
        }
        
        y = 128 + 28*(cursor - scrollTop);
        
        if(Game.slotCount + 1 > 5) {
            if(--arrowBlink < 5) {
                if(scrollTop != 0) g.drawImage(4, 115, 116); // up
                // The down arrow hides when scrollTop equals slotCount - 4, that is, when the last
                // five slots are shown.
                if(scrollTop != Game.slotCount - 4) g.drawImage(3, 115, 256); // down
            }
            if(arrowBlink < 0) arrowBlink = 10;
        }
        
        g.drawImageDirect(2, ((240 - GameData.font.stringWidth(menuItems[cursor])) >> 1) - blinkTimer - GameData.imageWidths[2], y, 1); // left arrow
        g.drawImage(2, ((240 + GameData.font.stringWidth(menuItems[cursor])) >> 1) + blinkTimer, y); // right arrow
        paintSoftKeys(g, "Seleccionar", "Atras"); // select and back
    }

    private void paintCharacter(SpriteRenderer g) {
        g.setColorValue(0x151208);
        g.fillRect(0, 0, 240, 320);
        g.drawImage(12, 0, 40);
        GameData.drawSpriteParts(g, 2, (240 - GameData.groupOffsetX[2]) / 2, 10, 0);
        // The character's current animation is drawn above the name, with blinking arrows on both
        // sides.
        GameData.drawBodyParts(g, backdrop, frameIndex, 120, 223, 0);
        int y = 230;
        GameData.font.drawStringAligned(g, 120, y, menuItems[cursor], (byte) 1);
        if (--arrowBlink < 5) {
            g.drawImage(2, ((240 - GameData.font.stringWidth(menuItems[cursor])) >> 1) - blinkTimer - GameData.imageWidths[2], y + (GameData.imageHeights[2] >> 1));
            g.drawImageDirect(2, ((240 + GameData.font.stringWidth(menuItems[cursor])) >> 1) + blinkTimer, y + (GameData.imageHeights[2] >> 1), 1);
        }
        if (arrowBlink < 0) {
            arrowBlink = 10;
        }
        paintSoftKeys(g, "Seleccionar", "Atras");
    }

    private void paintStory(SpriteRenderer g) {
        // Skips drawing when the story has no lines, because handleStoryInput leaves the scene in
        // that case.
        if (!isEmpty()) {
            paintStoryText(g);
        }
    }

	/**
	* Shows the Story text. Story is displayed, moving from bottom to top.
	*/
    private void paintStoryText(SpriteRenderer g) {
        g.setColorValue(0x151208);
        g.fillRect(0, 0, 240, 320);
        g.drawImage(12, 0, 40);
        GameData.drawSpriteParts(g, 1, (240 - GameData.groupOffsetX[1]) / 2, (320 - GameData.groupOffsetY[1]) / 2, 0);
        for (int i = 0; i < menuItems.length; i++) {
            int scrollY = textOffset + (i * 21);
            // Lines at or above y 28 are not drawn, so the text disappears under the header.
            if (scrollY > 28) {
                GameData.font.drawStringAligned(g, 18, scrollY, menuItems[i], (byte) 0);
            }
            // Stops after the first line drawn below y 252, since later lines lie further down.
            if (scrollY > 252)
                break;
        }
        if (--arrowBlink < 5) {
            paintSoftKeys(g, "Omitir", null);
        }
        if (arrowBlink < 0) {
            arrowBlink = 10;
        }
    }

    private void paintNameEntry(SpriteRenderer g) {
        g.setColorValue(0x151208);
        g.fillRect(0, 0, 240, 320);
        g.drawImage(12, 0, 40);
        GameData.font.drawStringAligned(g, 120, 10, title, (byte) 1);
        GameData.font.drawString(g, panelX + 4, panelY + 4 + 0 * (lineHeight + 1), menuItems[0]);
        // Five columns 16 px apart, with centres from 32 px left to 32 px right of the panel
        // centre. The arrow images above and below mark the cursor slot.
        int x = panelX + (panelWidth >> 1) - 32;
        g.drawImage(4, x + cursor * 16 - 5, panelY + 8 + 1 * (lineHeight + 1) + 2);
        for (int i = 0; i < 5; i++) {
            GameData.font.drawStringAligned(g, x + i * 16, panelY + 4 + 2 * (lineHeight + 1), "" + "ABCDEFGHIJKLMNOPQRSTUVWXYZ ".charAt(nameChars[i]), (byte) 1);
        }
        g.drawImage(3, x + cursor * 16 - 5, panelY + 4 + 3 * (lineHeight + 1));
        paintSoftKeys(g, "Confirmar", null);
    }

    private void paintContinue(SpriteRenderer g) {
        // Reuses the pause panel for title and message, then clears the soft-key strip to draw
        // this screen's own labels.
        paintPauseMenu(g);
        g.setColorValue(0x151208);
        g.fillRect(0, 320 - lineHeight - 2, 240, 320 - lineHeight - 2);
        if(Game.lives > 0) {
            paintSoftKeys(g, "Si", "No");
            // Prints the remaining lives in brackets after the left label, at x = 2 * 7 + 5 = 19.
            GameData.font.drawString(g, "Si".length() * 7 + 5, 320 - lineHeight - 1, new String("(" + Game.lives + ")"));
        } else {
            paintSoftKeys(g, "Confirmar", null);
        }
    }
    
    /**
     * Draws up to nine lines starting at cursor. The up arrow shows when not on the first page and
     * the down arrow hides on the page that holds the last line: with 20 lines, cursor 18 gives 18
     * / 9 == 20 / 9 == 2.
     */
    private void paintScrollList(SpriteRenderer g, int left, int top, int arrowLeft, int arrowBottom) {
        for(int i = cursor; i < cursor + 9 && i < menuItems.length; i++) {
            GameData.font.drawString(g, left + 5, top - 8 + (i - cursor) * (lineHeight << 1), menuItems[i]);
        }
        if(menuItems.length > 9) {
            if(--arrowBlink < 5) {
                if(cursor != 0) g.drawImage(4, arrowLeft, top - 30);
                if(cursor / 9 != menuItems.length / 9) g.drawImage(3, arrowLeft, top + arrowBottom - 30);
            }
            if(arrowBlink < 0) arrowBlink = 10;
        }
    }
    
	/**
	* Draws the Left and Right Softkeys functions.
	*/
    private void paintSoftKeys(SpriteRenderer g, String left, String right) {
        // A null label leaves that side blank; the right label is aligned to end at x 238.
        if (left != null) {
            GameData.font.drawString(g, 2, 320 - lineHeight - 1, left);
        }
        if (right != null) {
            GameData.font.drawStringAligned(g, 238, 320 - lineHeight - 1, right, (byte) 2);
        }
    }

    private void paintPauseMenu(SpriteRenderer g) {
        g.setColorValue(0x151208);
        // Uses only the bottom 80 px. Just the selected item is shown, and side arrows appear only
        // when there is more than one item to switch between.
        g.fillRect(0, 240, 240, 80);
        GameData.font.drawStringAligned(g, 120, 245, title, (byte) 1);
        int y = 280;
        GameData.font.drawStringAligned(g, 120, y - (lineHeight >> 1), menuItems[cursor], (byte) 1);
        if (menuItems.length > 1) {
            g.drawImage(2, ((240 - GameData.font.stringWidth(menuItems[cursor])) >> 1) - blinkTimer - GameData.imageWidths[2], y - (GameData.imageHeights[2] >> 1));
            g.drawImageDirect(2, ((240 + GameData.font.stringWidth(menuItems[cursor])) >> 1) + blinkTimer, y - (GameData.imageHeights[2] >> 1), 1);
        }
        paintSoftKeys(g, "Seleccionar", null);
    }

    private void paintScores(SpriteRenderer g) {
        g.setColorValue(0x151208);
        g.fillRect(0, 0, 240, 320);
        g.drawImage(12, 0, 40);
        GameData.font.drawStringAligned(g, 120, 10, title, (byte) 1);
        int msgIndices[] = Game.scores;
        // Rows shown equals blinkTimer / 3, so 15 shows five rows. Each row shows its rank, the
        // name from menuItems, and the score from Game.scores aligned to the right.
        int msgNum = blinkTimer / 3;
        for (int i = 0; i < msgNum; i++) {
            GameData.font.drawString(g, panelX + 4, panelY + 20 + (i - cursor) * (lineHeight << 1), (i + 1) + ". ");
            GameData.font.drawString(g, panelX + 4 + 15, panelY + 20 + (i - cursor) * (lineHeight << 1), menuItems[i]);
            GameData.font.drawStringAligned(g, panelX + panelWidth - 15, panelY + 20 + (i - cursor) * (lineHeight << 1), "" + msgIndices[i], (byte) 2);
        }
        paintSoftKeys(g, null, "Atras");
    }

    private void paintTextPage(SpriteRenderer g) {
        g.setColorValue(0x151208);
        g.fillRect(0, 0, 240, 320);
        g.drawImage(12, 0, 40);
        // Text screens share this layout; the about page draws through it too.
        GameData.drawSpriteParts(g, 3, (240 - GameData.groupOffsetX[3]) / 2, (320 - (GameData.groupOffsetY[3])) - 20, 0);
        GameData.font.drawStringAligned(g, 120, 10, title, (byte) 1);
        paintScrollList(g, panelX, panelY, panelWidth, panelHeight);
        paintSoftKeys(g, null, "Atras");
    }

    private void paintAbout(SpriteRenderer g) {
        paintTextPage(g);
    }

    private void paintSettings(SpriteRenderer g) {
        g.setColorValue(0x151208);
        g.fillRect(0, 0, 240, 320);
        g.drawImage(12, 0, 40);
        GameData.font.drawStringAligned(g, 120, 10, title, (byte) 1);
        // Each row's text is centred on its row midpoint by lifting it half a glyph height.
        int y = panelY + (rowHeight >> 1);
        for (int i = 0; i < menuItems.length; i++) {
            GameData.font.drawStringAligned(g, 120, y - (lineHeight >> 1), menuItems[i], (byte) 1);
            y += rowHeight;
        }
        y = panelY + (rowHeight >> 1) + rowHeight * cursor;
        g.drawImageDirect(2, ((240 - GameData.font.stringWidth(menuItems[cursor])) >> 1) - blinkTimer - GameData.imageWidths[2], y - (GameData.imageHeights[2] >> 1), 1);
        g.drawImage(2, ((240 + GameData.font.stringWidth(menuItems[cursor])) >> 1) + blinkTimer, y - (GameData.imageHeights[2] >> 1));
        paintSoftKeys(g, "Seleccionar", "Confirmar");
    }

    /**
     * Maps key codes to bits. The codes 50, 52, 53, 54 and 56 are the characters '2', '4', '5',
     * '6' and '8', which act like up, left, fire, right and down.
     */
    public final void onKeyPressed(int key) {
        switch (key) {
            case -7:
                keysDown |= 64;
                return;

            case -6:
                keysDown |= 32;
                return;

            case -5:
            case 53:
                keysDown |= 16;
                return;

            case -4:
            case 54:
                keysDown |= 8;
                return;

            case -3:
            case 52:
                keysDown |= 4;
                return;

            case -2:
            case 56:
                keysDown |= 2;
                return;

            case -1:
            case 50:
                keysDown |= 1;
                return;
        }
    }

    /**
     * Records the release only; keysDown keeps the bit until clearKeys runs at the end of the next
     * update.
     */
    public final void onKeyReleased(int key) {
        switch (key) {
            case -7: {
                keysUp |= 64;
                break;
            }

            case -6: {
                keysUp |= 32;
                break;
            }

            case -5:
            case 53: {
                keysUp |= 16;
                break;
            }

            case -4:
            case 54: {
                keysUp |= 8;
                break;
            }

            case -3:
            case 52: {
                keysUp |= 4;
                break;
            }

            case -2:
            case 56: {
                keysUp |= 2;
                break;
            }

            case -1:
            case 50: {
                keysUp |= 1;
                break;
            }
        }
    }

	/**
	* Checks if a key combination is currently pressed.
	*/
    private boolean isPressed(int keyMask) {
        // True while any bit of the mask is held.
        if ((keysDown & keyMask) != 0) {
            return true;
        } else {
            return false;
        }
    }

	/**
	* Checks for a state change in the key combinations.
	*/
    private boolean isEdge(int keyMask) {
        // True on both press and release. Combined with isPressed it means pressed this frame but
        // not in the previous snapshot.
        if (((prevKeys ^ keysDown) & keyMask) != 0) {
            return true;
        } else {
            return false;
        }
    }

    private void clearKeys() {
        // Drops released keys from the held mask and starts collecting releases afresh.
        keysDown &= ~keysUp;
        keysUp = 0;
    }
    
    /**
     * True when the current scene's line list has no entries, as with an empty stage story.
     */
    public final boolean isEmpty() {
        return menuItems.length == 0;
    }

}
