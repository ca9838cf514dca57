/*
 * Runs a chicken-shooting game on a 176x208 screen as one state machine driven by the numeric
 * state field: update advances the current state once per tick and render draws it. setScreen is
 * the full transition: it frees images, loads that screen's assets and resets per-screen counters.
 * enterLoading, nextLevel and the pause/continue paths change state directly and keep what is
 * already loaded. In play, a crosshair pans over a larger level image, and each shot is tested
 * against the bonus, the bomb and the enemies in world coordinates derived from the aim. Progress
 * is written to numbered slots of a value store so a session can be continued, and finished games
 * feed a high score table.
 */
package engine.midlet.nokia7650;

import javax.microedition.lcdui.Font;

/**
 * Uses the inherited state, running, key flags, loadSprite, nextRandom and showError. The key
 * flags are only ever cleared in this class, never set, so each handler consumes a press by
 * resetting its flag.
 */
class ChickenShootScreen extends BaseCanvas {

    private Font font;
    /**
     * Time of the last visibility flip in drawBlinkText; it is shared by every blinking label, so
     * all of them blink in step.
     */
    private long lastBlinkMillis;
    private boolean blinkVisible;

    /**
     * Selection in the continue/new-game menu: 0 is continue and 1 is new game, wrapping in both
     * directions.
     */
    private int menuIndex;
    /**
     * Selection in the pause prompt; it is not reset between prompts, so the last choice stays
     * highlighted.
     */
    private boolean continueYesSelected;

    /**
     * While true, the play state returns before reading input, moving enemies or counting down the
     * clock, so the game is frozen.
     */
    private boolean inputLocked;

    /**
     * Value store holding the continue flag in slot 1 and the saved game in slots 2 to 23.
     */
    private RmsValueStore settings;
    /**
     * Mirrors slot 1 of the store; it decides whether NEW GAME opens the continue/new-game menu
     * first.
     */
    private boolean continueAvailable;
    /**
     * Read by setScreen for the play screen: true restores the saved game, false starts fresh
     * values.
     */
    private boolean continueGame;

    private SoundEffect menuSound;
    private SoundEffect emptySound;
    private SoundEffect kurka1Sound;
    private SoundEffect kurka2Sound;
    private SoundEffect machineSound;
    private SoundEffect pistolSound;
    private SoundEffect shotgunSound;

    /**
     * The remaining time is minutes:seconds; ticks decrement seconds, and a time bonus can add to
     * them.
     */
    private int minutes;
    private int seconds;
    /**
     * Counts update ticks; the clock loses one second each time this passes 30, that is every 31
     * ticks.
     */
    private int secondTicks;

    private SpriteImage background;
    private int score;

    /**
     * Main menu cursor, kept in 0..4 by wrapping: new game, best results, sound, about, exit.
     */
    private int mainMenuIndex;
    /**
     * Shared blink divider for the main menu (flip every 3 ticks) and the in-game exit dialog
     * (flip every 5 ticks).
     */
    private int menuBlinkCounter;
    private boolean menuBlinkFlag;

    /**
     * Ticks spent in the current state; it is reset by setScreen, enterLoading and nextLevel.
     */
    private int stateTicks;
    private boolean exitDialogOpen;
    private boolean exitYesSelected;
    private boolean initialized;

    private int transitionCounter;
    private TextScroller aboutScreen;
    private HighScores highScores;

    /**
     * Gates every play*Sound helper; it is toggled from the main menu and is not persisted.
     */
    private boolean soundOn;

    // --in game--
    private SpriteImage crosshairImage;

    /**
     * 0 pistol, 1 shotgun, 2 machine gun, 3 the fourth weapon. It selects the crosshair frame, the
     * ammo icon row, the fire logic and the per-hit bonus.
     */
    private int weaponIndex;
    /**
     * The crosshair's top-left position on screen, clamped to 0..144 horizontally and 0..176
     * vertically so the 32x32 sight stays visible.
     */
    private int aimX;
    private int aimY;

    private SpriteImage ammoImage;

    /**
     * Pistol rounds left, refilled to 8 by key 0 without using clips once pistolReloading is set.
     */
    private int pistolAmmo;
    private boolean pistolReloading;
    /**
     * Each weapon after the pistol has a clip count (capped at 9 by bonuses) plus rounds in the
     * current clip.
     */
    private int shotgunClips;
    private boolean shotgunReloading;
    private int shotgunAmmo;
    private int machineClips;
    private int machineAmmo;
    private int kurkaClips;
    private int kurkaAmmo;

    /**
     * Number of enemy slots, 7 - level/2: seven on level 1, six on levels 2-3, five on levels 4-5.
     * All enemy arrays have this length.
     */
    private int enemyCount;
    /**
     * Horizontal world position in 8.8 fixed point (pixels times 256), so 65536 is 256 px and
     * -6656 is -26 px.
     */
    private int[] enemyX;

    private int[] enemyY;
    /**
     * Animation phase in 8.8 fixed point; its whole part is the sprite row: 0-3 flying left, 4-7
     * flying right, 8 falling.
     */
    private int[] enemyFrame;
    /**
     * 0 flies left, 1 flies right, 2 is shot and falling; only states 0 and 1 can be hit.
     */
    private int[] enemyState;
    /**
     * Per-enemy speed: it moves x by speed*4 fixed-point units per tick and advances the animation
     * by speed. Kill points are derived from it.
     */
    private int[] enemySpeed;
    private int[] enemyType;
    private int[] enemyTimer;

    /**
     * Vertical drift of +1 or -1 pixel per tick, flipped whenever that slot's enemyTimer runs out.
     */
    private int[] enemyDirection;
    private SpriteImage kcImage;
    private SpriteImage kgImage;
    private SpriteImage ksImage;

    private SpriteImage levelBackground;
    private int level;
    private SpriteImage bonusImage;
    /**
     * 0 hidden, 1 visible and shootable, 2 collected and falling off the bottom.
     */
    private int bonusState;

    private int bonusTimer;
    private int bonusType;
    private int bonusX;

    private int bonusY;
    /**
     * Slot index of the golden enemy, or -1 when there is none; it is outlined when drawn and
     * worth extra points.
     */
    private int goldenEnemy;
    /**
     * Counts spawns while no golden enemy exists; it picks the next golden slot once it passes 20
     * + 4*level.
     */
    private int goldenCounter;
    /**
     * Total score needed to finish the current level; it starts at 2000 and rises by 2000 per
     * level, while score itself carries over.
     */
    private int targetScore;

    /**
     * Both counters start at 1 on a fresh level so the accuracy division in drawStats never
     * divides by zero.
     */
    private int hitCount;
    private int shotCount;
    /**
     * Alternates on every drawTimer call in the last 15 seconds, making the timer flash red.
     */
    private boolean timerFlashing;
    private SpriteImage bombImage;
    private int bombX;
    private int bombY;

    /**
     * Countdown until the bomb next appears or disappears; see updateBomb.
     */
    private int bombTimer;
    private boolean bombActive;
    /**
     * Frames of camera jitter left after a bomb blast; it is decremented once per tick in
     * updateBomb.
     */
    private int screenShake;
    private boolean secretEntered;
    /**
     * Progress through the secret key sequence on the about screen; it is reset to 0 by every
     * setScreen.
     */
    private int secretStep;
    private SpriteImage boomImage;
    /**
     * Frames left to draw the muzzle flash; it is set to 4 per shot and decremented in render, not
     * in update.
     */
    private int boomTimer;


    /**
     * Entry point: creates a five-entry high score table under its store name, turns sound on and
     * opens the first splash screen.
     */
    public void initialize() {
        errorVisible = false;
        soundOn = true;
        highScores = new HighScores(5, "KurkaWodnaS60_1en");
        secretEntered = false;
        setScreen(0);
        continueGame = false;
    }

    /**
     * Drops every image and enemy array so the next screen loads into free memory, and clears the
     * movement and fire flags so no press leaks across screens. Sound objects are kept.
     */
    public void freeResources() {
        aboutScreen = null;
        background = null;
        crosshairImage = null;
        ammoImage = null;
        kcImage = null;
        kgImage = null;
        ksImage = null;
        levelBackground = null;
        boomImage = null;
        bonusImage = null;
        bombImage = null;
        enemyX = null;
        enemyY = null;
        enemyFrame = null;
        enemyState = null;
        enemySpeed = null;
        enemyType = null;
        enemyTimer = null;
        enemyDirection = null;
        firePressed = false;
        fireTriggered = false;
        anyKeyDown = false;
        leftPressed = false;
        rightPressed = false;
        upPressed = false;
        downPressed = false;
        // Collects garbage twice around a short sleep to give the collector time between passes;
        // an interrupted sleep reports an error and skips the second pass.
        Runtime runtime = Runtime.getRuntime();
        runtime.gc();

        try {
            Thread.sleep(100L);
        } catch (InterruptedException unused) {
            showError("freeData: sleep");
            return;
        }
        runtime.gc();
    }

    /**
     * Stops the loop, frees resources, loads the assets of the target screen and restarts the
     * loop. Screens 0, 1 and 3 load their own assets; every other screen shares the "intro"
     * background.
     */
    public void setScreen(int screen) {
        // The loop is stopped while fields are nulled and reloaded, and set running again at the
        // end.
        running = false;
        freeResources();
        secretStep = 0;
        exitYesSelected = true;
        // exitYesSelected is preset here, but opening the in-game exit dialog sets it false, so NO
        // is what is highlighted first.
        initialized = true;
        transitionCounter = 0;
        stateTicks = 0;
        state = screen;
        if (screen == 0) {
            background = loadSprite("1");
        } else if (screen == 1) {
            background = loadSprite("2");
            // Sounds are only created on the second splash screen and are never freed, so every
            // later play*Sound call depends on this screen having been shown once, as the normal 0
            // -> 1 -> 2 start does.
            menuSound = new SoundEffect(this, "menu", 0);
            emptySound = new SoundEffect(this, "empty", 0);
            kurka1Sound = new SoundEffect(this, "kurka1", 0);
            kurka2Sound = new SoundEffect(this, "kurka2", 0);
            machineSound = new SoundEffect(this, "machine", 0);
            pistolSound = new SoundEffect(this, "pistol", 0);
            shotgunSound = new SoundEffect(this, "shotgun", 0);
        } else if (screen == 3) {
            exitDialogOpen = false;
            boomImage = loadSprite("boom");
            crosshairImage = loadSprite("celownik");
            ammoImage = loadSprite("ammo");
            kcImage = loadSprite("KC");
            kgImage = loadSprite("KG");
            ksImage = loadSprite("KS");
            bonusImage = loadSprite("bonus");
            bombImage = loadSprite("bomba");
            // A new game resets every weapon, the clock to 3:00 and the target to 2000. A
            // continued game restores them from the store but still calls loadLevel, so enemies,
            // bonus and bomb always start fresh.
            if (!continueGame) {
                weaponIndex = 0;
                boomTimer = 0;
                score = 0;
                pistolAmmo = 8;
                pistolReloading = false;
                shotgunClips = 3;
                shotgunAmmo = 7;
                shotgunReloading = false;
                machineClips = 2;
                machineAmmo = 12;
                kurkaClips = 2;
                kurkaAmmo = 20;
                level = 1;
                goldenCounter = 0;
                goldenEnemy = -1;
                screenShake = 0;
                secondTicks = 0;
                seconds = 0;
                minutes = 3;
                targetScore = 2000;
                loadLevel(true);
            } else {
                loadGame();
                loadLevel(false);
            }
        } else {
            // Screens 2, 4 (reached through enterLoading), 5, 6, 7, 9, 10 and 31 all draw this
            // same background.
            background = loadSprite("intro");
            if (screen == 5) {
                aboutScreen = new TextScroller(this, "about");
            } else if (screen == 2) {
                mainMenuIndex = 0;
                menuBlinkCounter = 0;
                menuBlinkFlag = false;
            } else if (screen == 7) {
                // Hands the final score to the table; when it does not qualify, the call recurses
                // straight to the main menu instead of showing name entry.
                highScores.score = score;
                if (!highScores.qualifies()) {
                    setScreen(2);
                }
            }
        }
        running = true;
    }

    /**
     * Each sound helper is a no-op when sound is off and needs the sounds created on screen 1.
     */
    private void playMenuSound() {
        if (soundOn) {
            menuSound.play();
        }
    }

    private void playEmptySound() {
        if (soundOn) {
            emptySound.play();
        }
    }

    private void playKurkaSound() {
        if (soundOn) {
            // Bit 4 of a random value chooses between the two hit sounds.
            if ((nextRandom(13143) & 0x10) == 0) {
                kurka2Sound.play();
            } else {
                kurka1Sound.play();
            }
        }
    }

    private void playMachineSound() {
        if (soundOn) {
            machineSound.play();
        }
    }

    private void playPistolSound() {
        if (soundOn) {
            pistolSound.play();
        }
    }

    private void playShotgunSound() {
        if (soundOn) {
            shotgunSound.play();
        }
    }

    /**
     * Builds a level for the current level number: allocates the enemy arrays, picks the
     * background, schedules bonus and bomb, centres the aim and spawns every enemy slot.
     */
    private void loadLevel(boolean restart) {
        inputLocked = false;
        // Only a restart resets the accuracy counters and shake. Continuing a saved game passes
        // false so the restored hit and shot counts survive.
        if (restart) {
            screenShake = 0;
            hitCount = 1;
            shotCount = 1;
        }
        // Example: level 3 gives 7 - (3 >> 1) = 6 enemies.
        enemyCount = 7 - (level >> 1);
        enemyX = new int[enemyCount];
        enemyY = new int[enemyCount];
        enemyFrame = new int[enemyCount];
        enemyState = new int[enemyCount];
        enemySpeed = new int[enemyCount];
        enemyType = new int[enemyCount];
        enemyTimer = new int[enemyCount];
        enemyDirection = new int[enemyCount];
        // Levels 1 and 3 share one background and 2 and 4 another, while level 5 uses its own. Any
        // other level leaves the previous image in place.
        switch (level) {
            case 1:
                levelBackground = loadSprite("tlo1");
                break;
            case 2:
                levelBackground = loadSprite("tlo2");
                break;
            case 3:
                levelBackground = loadSprite("tlo1");
                break;
            case 4:
                levelBackground = loadSprite("tlo2");
                break;
            case 5:
                levelBackground = loadSprite("tlo3");
                break;
            default:
                break;
        }
        // Bonus and bomb are scheduled even on level 5, although update and render never touch
        // them there.
        spawnBonus();
        spawnBomb();
        // Puts the crosshair near the middle of its allowed range.
        aimX = 84;
        aimY = 100;
        for (int i = 0; i < enemyCount; i++) {
            spawnEnemy(i);
        }
    }

    /**
     * Hides the bomb and schedules its next appearance; higher levels add to the random range of
     * the wait. The position is a random top-left corner in world coordinates.
     */
    void spawnBomb() {
        bombActive = false;
        bombTimer = 250 + nextRandom(250 + (level << 5));
        bombX = 5 + nextRandom(221);
        bombY = 5 + nextRandom(237);
    }

    /**
     * Runs once per tick outside level 5. When bombTimer drops below zero, a hidden bomb becomes
     * visible and a visible one is rescheduled, so each appearance lasts one short 40 + random
     * window.
     */
    void updateBomb() {
        if (screenShake > 0) {
            screenShake--;
        }
        bombTimer--;
        if (bombTimer < 0) {
            bombTimer = 40 + nextRandom(40);
            if (!bombActive) {
                bombActive = true;
            } else {
                spawnBomb();
            }
        }
    }

    /**
     * Draws the visible bomb at its world position shifted by the camera offset, clipped to its
     * 34x32 sprite.
     */
    void drawBomb(GraphicsPainter painter, int offsetX, int offsetY) {
        if (!bombActive) {
            return;
        }
        int x = bombX + offsetX;
        int y = bombY + offsetY;
        painter.setClip(x, y, 34, 32);
        painter.drawImage(bombImage, x, y);
    }

    /**
     * Tests a shot against the visible bomb. On a hit it kills every living enemy, scores each one
     * and starts a 25-tick shake, and it returns whether the bomb was hit.
     */
    boolean checkBombExplosion() {
        if (level == 5) {
            return false;
        }
        if (bombActive) {
            // Converts the aim to world coordinates by undoing the parallax in render. Example:
            // aimX 88 gives shiftX 80*88/176 = 40, so the world x is 128.
            int shiftX = 80 * aimX / 176;
            int shiftY = 64 * aimY / 208;
            int hitRight = aimX + shiftX + 20;
            int hitBottom = aimY + shiftY + 20;
            int hitLeft = aimX + shiftX - 20;
            int hitTop = aimY + shiftY - 20;
            // The bomb counts as hit when its top-left corner lies strictly inside a 40x40 box
            // centred on the world aim point.
            if (hitRight > bombX && hitBottom > bombY && hitLeft < bombX && hitTop < bombY) {
                spawnBomb();
                screenShake = 25;
                // Scores like a normal kill but with a 50-point golden bonus instead of 100 and no
                // weapon bonus. Enemies already falling are skipped so they are not scored twice.
                for (int k = 0; k < enemyCount; k++) {
                    if (enemyState[k] != 2) {
                        enemyState[k] = 2;
                        enemyFrame[k] = 2048;
                        int points = 0;
                        switch (enemyType[k]) {
                            case 0:
                                points = enemySpeed[k] / 6;
                                break;
                            case 1:
                                points = enemySpeed[k] / 8;
                                break;
                            case 2:
                                points = enemySpeed[k] / 10;
                                break;
                            default:
                                break;
                        }
                        if (k == goldenEnemy) {
                            points += 50;
                        }
                        // Rounds the speed-based points down to a multiple of 5 before adding the
                        // base 5. Example: a type 0 enemy at speed 130 gives 130/6 = 21, rounded
                        // to 20, so it adds 25.
                        int rounded = points - points % 5;
                        score += 5 + rounded;
                    }
                }
                // The fire handler then calls checkEnemyHit, which finds every enemy falling
                // already. A bomb shot therefore neither counts as a hit nor plays the hit sound.
                return true;
            }
        }
        return false;
    }

    /**
     * Hides the bonus, schedules its appearance and picks a random position and one of six types.
     * The type is also the sprite row drawn.
     */
    void spawnBonus() {
        bonusState = 0;
        bonusTimer = 190 + nextRandom(220 + (level << 3));
        bonusX = 5 + nextRandom(221);
        bonusY = 5 + nextRandom(237);
        bonusType = nextRandom(1214 + bonusY) % 6;
    }

    /**
     * The timer makes the bonus appear and then reschedules it if it goes unshot, and it stops
     * counting once the bonus is collected. A collected bonus falls 8 px per tick and is respawned
     * after passing y 272.
     */
    void updateBonus() {
        if (bonusState != 2) {
            bonusTimer--;
            if (bonusTimer < 0) {
                // Visible windows shrink with level: level 4 gives 75 - 32 = 43 plus a random
                // part.
                bonusTimer = 75 - (level << 3) + nextRandom(80);
                if (bonusState == 0) {
                    bonusState = 1;
                } else {
                    spawnBonus();
                }
            }
        } else {
            bonusY += 8;
            if (bonusY > 272) {
                spawnBonus();
            }
        }
    }

    /**
     * Draws the bonus icon row bonusType from a vertical strip of 16 px rows, clipped to one 19x16
     * icon.
     */
    void drawBonus(GraphicsPainter painter, int offsetX, int offsetY) {
        if (bonusState == 0) {
            return;
        }
        int screenX = bonusX + offsetX;
        int screenY = bonusY + offsetY;
        painter.setClip(screenX, screenY, 19, 16);
        painter.drawImage(bonusImage, screenX, screenY - bonusType * 16);
    }

    /**
     * Tests a shot against the visible bonus with a 41x41 window around the world aim, applies its
     * reward and marks it falling. It returns whether it was collected.
     */
    boolean checkBonusHit() {
        if (level == 5) {
            return false;
        }
        if (bonusState == 1) {
            int shiftX = 80 * aimX / 176;
            int shiftY = 64 * aimY / 208;
            int hitRight = aimX + shiftX + 22;
            int hitBottom = aimY + shiftY + 22;
            int hitLeft = aimX + shiftX - 19;
            int hitTop = aimY + shiftY - 19;
            if (hitRight > bonusX && hitBottom > bonusY && hitLeft < bonusX && hitTop < bonusY) {
                bonusState = 2;
                // Types 0-2 add 10, 20 or 30 seconds, 3 adds one shotgun clip, and 4 and 5 add two
                // clips to the machine gun and the fourth weapon.
                switch (bonusType) {
                    case 0:
                        seconds += 10;
                        break;
                    case 1:
                        seconds += 20;
                        break;
                    case 2:
                        seconds += 30;
                        break;
                    case 3:
                        shotgunClips++;
                        // A new clip is loaded at once when the shotgun is waiting for a manual
                        // reload, so the player is not left empty.
                        if (shotgunReloading && shotgunClips > 0) {
                            shotgunClips--;
                            shotgunReloading = false;
                            shotgunAmmo = 7;
                        }
                        // Clips are capped at 9, and the overflow is turned into points instead.
                        if (shotgunClips > 9) {
                            shotgunClips = 9;
                            score += 50;
                        }
                        break;
                    case 4:
                        machineClips += 2;
                        // When the weapon's current clip is empty, one of the new clips is loaded
                        // straight away.
                        if (machineAmmo == 0 && machineClips > 0) {
                            machineClips--;
                            machineAmmo = 12;
                        }
                        if (machineClips > 9) {
                            machineClips = 9;
                            score += 80;
                        }
                        break;
                    case 5:
                        kurkaClips += 2;
                        if (kurkaAmmo == 0 && kurkaClips > 0) {
                            kurkaClips--;
                            kurkaAmmo = 20;
                        }
                        if (kurkaClips > 9) {
                            kurkaClips = 9;
                            score += 100;
                        }
                        break;
                    default:
                        break;
                }
                // Carries overflowing seconds into minutes, at most twice. Example: 55 + 30 = 85
                // becomes 25 seconds and one more minute.
                if (seconds > 60) {
                    seconds -= 60;
                    minutes++;
                    if (seconds > 60) {
                        seconds -= 60;
                        minutes++;
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Respawns one slot at an edge with a random direction, type, row and speed. It may also make
     * this slot the golden enemy.
     */
    void spawnEnemy(int index) {
        // A golden enemy that respawns loses its status first, so the golden counter can start
        // over.
        if (index == goldenEnemy) {
            goldenEnemy = -1;
        }
        // Example: on level 1 the threshold is 20 + 4 = 24, so the 25th spawn without a golden
        // enemy becomes golden.
        if (goldenEnemy == -1) {
            goldenCounter++;
            if (goldenCounter > 20 + (level << 2)) {
                goldenCounter = 0;
                goldenEnemy = index;
            }
        }
        if ((nextRandom(index << 24) & 1) == 0) {
            enemyDirection[index] = 1;
        } else {
            enemyDirection[index] = -1;
        }
        // Bit 4 of a random value chooses the entry side: from the right at 256 px flying left on
        // frames 0-3, or from the left at -26 px flying right on frames 4-7.
        if ((nextRandom(index + 223) & 0x10) == 0) {
            enemyState[index] = 0;
            enemyX[index] = 65536;
            enemyFrame[index] = 0;
        } else {
            enemyState[index] = 1;
            enemyX[index] = -6656;
            enemyFrame[index] = 1024;
        }
        // Type picks one of three sprite sheets and divides the kill points by 6, 8 or 10.
        enemyType[index] = (nextRandom(index + 223) >> 4) % 3;
        enemyY[index] = nextRandom(248);
        // Speed 64 moves 64 << 2 = 256 fixed-point units, which is 1 px per tick.
        enemySpeed[index] = 32 + nextRandom(176);
    }

    /**
     * Advances every slot by one tick: flying enemies drift vertically and move horizontally, and
     * falling ones drop. Any enemy that leaves its exit edge or the bottom is respawned.
     */
    void updateEnemies() {
        for (int i = 0; i < enemyCount; i++) {
            switch (enemyState[i]) {
                case 0:
                    // The timer flips the vertical drift when it runs out, so enemies weave up and
                    // down in short random stretches.
                    enemyTimer[i]--;
                    if (enemyTimer[i] < 0) {
                        enemyTimer[i] = 10 + nextRandom(20);
                        enemyDirection[i] = -1 * enemyDirection[i];
                    }
                    enemyY[i] += enemyDirection[i];
                    enemyX[i] -= enemySpeed[i] << 2;
                    if (enemyX[i] < -6656) {
                        spawnEnemy(i);
                    }
                    // Loops the animation within that direction's four frames; state 1 wraps back
                    // to 1024, not to 0.
                    enemyFrame[i] += enemySpeed[i];
                    if (enemyFrame[i] >= 1024) {
                        enemyFrame[i] = 0;
                    }
                    break;
                case 1:
                    enemyTimer[i]--;
                    if (enemyTimer[i] < 0) {
                        enemyTimer[i] = 10 + nextRandom(20);
                        enemyDirection[i] = -1 * enemyDirection[i];
                    }
                    enemyY[i] += enemyDirection[i];
                    enemyX[i] += enemySpeed[i] << 2;
                    if (enemyX[i] > 65536) {
                        spawnEnemy(i);
                    }
                    enemyFrame[i] += enemySpeed[i];
                    if (enemyFrame[i] >= 2048) {
                        enemyFrame[i] = 1024;
                    }
                    break;
                case 2:
                    // Falling enemies stay on the shot frame and respawn after dropping below y
                    // 272.
                    enemyY[i] += 8;
                    if (enemyY[i] > 272) {
                        spawnEnemy(i);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Tests a shot against every flying enemy and kills each one inside the hit window, so one
     * shot can down several. Each kill adds speed-based points plus the golden and weapon bonuses,
     * and it returns whether any enemy was hit.
     */
    boolean checkEnemyHit() {
        int shiftX = 80 * aimX / 176;
        int shiftY = 64 * aimY / 208;
        // The window narrows with the level: its width is (18 - level) + 26 + (20 - level) = 64 -
        // 2*level, so 62 px on level 1 and 54 px on level 5.
        int insetA = 18 - level;
        int insetB = -20 + level;
        // Shift binds looser than addition, so the whole sum is shifted into 8.8 fixed point to
        // compare with enemyX. enemyY is compared in plain pixels.
        int hitRight = aimX + shiftX + insetA << 8;
        int hitBottom = aimY + shiftY + insetA;
        int hitLeft = aimX + shiftX - 26 + insetB << 8;
        int hitTop = aimY + shiftY - 24 + insetB;
        boolean hit = false;
        for (int k = 0; k < enemyCount; k++) {
            // The window is tested against each enemy's top-left corner, hence it reaches further
            // left and up than right and down.
            if (enemyState[k] != 2 && hitRight > enemyX[k] && hitBottom > enemyY[k] && hitLeft < enemyX[k] && hitTop < enemyY[k]) {
                hit = true;
                enemyState[k] = 2;
                enemyFrame[k] = 2048;
                int points = 0;
                switch (enemyType[k]) {
                    case 0:
                        points = enemySpeed[k] / 6;
                        break;
                    case 1:
                        points = enemySpeed[k] / 8;
                        break;
                    case 2:
                        points = enemySpeed[k] / 10;
                        break;
                    default:
                        break;
                }
                if (k == goldenEnemy) {
                    points += 100;
                }
                int rounded = points - points % 5;
                score += 5 + rounded;
                // Stronger weapons earn more per kill: +10, +20 and +30 for weapons 1 to 3 and
                // nothing for the pistol.
                switch (weaponIndex) {
                    case 1:
                        score += 10;
                        break;
                    case 2:
                        score += 20;
                        break;
                    case 3:
                        score += 30;
                        break;
                    default:
                        break;
                }
            }
        }
        return hit;
    }

    /**
     * Draws each enemy from its type's vertical sprite strip at the row given by its frame,
     * clipped to one cell. A living golden enemy gets a white outline.
     */
    void drawEnemies(GraphicsPainter painter, int offsetX, int offsetY) {
        painter.setColor(0xFFFFFF);
        for (int i = 0; i < enemyCount; i++) {
            int x = (enemyX[i] >> 8) + offsetX;
            int y = enemyY[i] + offsetY;
            // Example: enemyFrame 1300 gives row 5, which for type 0 is drawn 5*46 px higher
            // inside the 46x46 clip.
            int frame = enemyFrame[i] >> 8;
            switch (enemyType[i]) {
                case 0:
                    painter.setClip(x, y, 46, 46);
                    painter.drawImage(kcImage, x, y - frame * 46);
                    if (goldenEnemy == i && enemyState[i] != 2) {
                        painter.drawRect(x, y + 2, 45, 41);
                    }
                    break;
                case 1:
                    painter.setClip(x, y, 54, 50);
                    painter.drawImage(ksImage, x, y - frame * 50);
                    if (goldenEnemy == i && enemyState[i] != 2) {
                        painter.drawRect(x, y, 53, 49);
                    }
                    break;
                case 2:
                    painter.setClip(x, y, 44, 33);
                    painter.drawImage(kgImage, x, y - frame * 33);
                    if (goldenEnemy == i && enemyState[i] != 2) {
                        painter.drawRect(x, y, 43, 32);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Opens the value store and reads whether a saved game can be continued, and sets up the font
     * used for measuring and blinking text.
     */
    public void loadResources() {
        settings = new RmsValueStore("optChickShoot");
        continueAvailable = settings.readBoolean(1);
        font = Font.getDefaultFont();
    }

    /**
     * Saves the running game, marking it continuable, whenever resources are released mid-play.
     */
    public void releaseResources() {
        if (state == 3) {
            saveGame(true);
        }
    }

    /**
     * Switches to the loading screen without setScreen, so the background already loaded stays
     * visible until the play screen loads after five ticks.
     */
    private void enterLoading() {
        stateTicks = 0;
        state = 4;
    }

    /**
     * Raises the target and the level. Past level 5 it goes to the win screen; otherwise it shows
     * the level summary, whose handler later calls loadLevel(true).
     */
    private void nextLevel() {
        targetScore += 2000;
        level++;
        if (level > 5) {
            setScreen(10);
            return;
        }
        state = 8;
        stateTicks = 0;
    }

    /**
     * Freezes play by locking input, which makes the play state return early.
     */
    public void pauseGame() {
        inputLocked = true;
    }

    /**
     * A paused game comes back through the Continue prompt instead of resuming directly.
     */
    public void resumeGame() {
        if (state == 3) {
            state = 30;
        }
    }

    /**
     * One tick of the state machine: it sleeps 14 ms, handles the state's input and timers, and
     * may switch state. Most transitions return at once so no further code runs for the old state.
     */
    public void update() {
        try {
            Thread.sleep(14L);
        } catch (InterruptedException ex) {
            showError("freeData: sleep");
            return;
        }
        // Continue prompt after a resume. Soft keys and left/right toggle Yes/No, and fire or 5
        // either returns to play or saves and quits to the menu.
        if (state == 30) {
            if (rightSoftKey || leftSoftKey || leftPressed || rightPressed) {
                clearKeys();
                continueYesSelected = !continueYesSelected;
            }
            if (firePressed || key5) {
                clearKeys();
                if (!continueYesSelected) {
                    leftSoftKey = false;
                    saveGame(true);
                    setScreen(2);
                    return;
                }
                rightSoftKey = false;
                state = 3;
                inputLocked = false;
            }
            return;
        }
        // Continue/new-game menu reached from NEW GAME when a saved game exists; both choices go
        // through the loading screen with continueGame set.
        if (state == 31) {
            if (upPressed || key2 || leftPressed) {
                clearKeys();
                menuIndex--;
                if (menuIndex < 0) {
                    menuIndex = 1;
                }
            }
            if (downPressed || key8 || rightPressed) {
                downPressed = false;
                key8 = false;
                rightPressed = false;
                menuIndex++;
                if (menuIndex > 1) {
                    menuIndex = 0;
                }
            }
            if (firePressed || key5) {
                firePressed = false;
                key5 = false;
                inputLocked = false;
                switch (menuIndex) {
                    case 0:
                        continueGame = true;
                        enterLoading();
                        break;
                    case 1:
                        continueGame = false;
                        enterLoading();
                        break;
                    default:
                        break;
                }
            }
            return;
        }
        if (state == 3) {
            // Paused play does nothing until the Continue prompt unlocks it.
            if (inputLocked) {
                return;
            }
            // The right soft key opens the exit dialog, which takes over input until it closes.
            if (rightSoftKey) {
                rightSoftKey = false;
                exitDialogOpen = true;
                exitYesSelected = false;
            }
            if (exitDialogOpen) {
                menuBlinkCounter++;
                if (menuBlinkCounter > 4) {
                    menuBlinkCounter = 0;
                    if (menuBlinkFlag) {
                        menuBlinkFlag = false;
                    } else {
                        menuBlinkFlag = true;
                    }
                }
                if (leftPressed || rightPressed) {
                    leftPressed = false;
                    playMenuSound();
                    rightPressed = false;
                    if (exitYesSelected) {
                        exitYesSelected = false;
                    } else {
                        exitYesSelected = true;
                    }
                }
                // Fire chooses the dialog option; fireTriggered is cleared so the same press does
                // not also fire a shot.
                if (firePressed) {
                    fireTriggered = false;
                    playMenuSound();
                    if (!exitYesSelected) {
                        exitDialogOpen = false;
                    } else {
                        saveGame(true);
                        setScreen(2);
                    }
                }
                return;
            }
            // Each held direction moves the crosshair 6 px per tick, clamped to the range noted on
            // aimX.
            if (leftPressed) {
                aimX -= 6;
                if (aimX < 0) {
                    aimX = 0;
                }
            }
            if (rightPressed) {
                aimX += 6;
                if (aimX > 144) {
                    aimX = 144;
                }
            }
            if (upPressed) {
                aimY -= 6;
                if (aimY < 0) {
                    aimY = 0;
                }
            }
            if (downPressed) {
                aimY += 6;
                if (aimY > 176) {
                    aimY = 176;
                }
            }
            // # cycles the four weapons, wrapping 3 back to 0 through the mask.
            if (keyHash) {
                keyHash = false;
                weaponIndex++;
                weaponIndex &= 3;
                playMenuSound();
            }
            // score cheat, available once the secret sequence was entered on the about screen
            if (secretEntered && key1) {
                key1 = false;
                score += 100;
            }
            // Each shot counts toward accuracy, then tests bonus, bomb and enemies in that order.
            if (fireTriggered) {
                fireTriggered = false;
                shotCount++;
                switch (weaponIndex) {
                    case 0:
                        // The pistol sets pistolReloading when its last round is fired or when
                        // fired empty, and key 0 refills it. It never uses clips.
                        if (pistolAmmo > 0) {
                            pistolAmmo--;
                            if (pistolAmmo == 0) {
                                pistolReloading = true;
                            }
                            boomTimer = 4;
                            checkBonusHit();
                            checkBombExplosion();
                            if (checkEnemyHit()) {
                                hitCount++;
                                playKurkaSound();
                                break;
                            }
                            playPistolSound();
                            break;
                        }
                        playEmptySound();
                        pistolReloading = true;
                        break;
                    case 1:
                        // The shotgun also needs key 0 to reload, and that reload consumes one
                        // clip.
                        if (shotgunAmmo > 0) {
                            shotgunAmmo--;
                            if (shotgunAmmo == 0) {
                                shotgunReloading = true;
                            }
                            boomTimer = 4;
                            checkBonusHit();
                            checkBombExplosion();
                            if (checkEnemyHit()) {
                                hitCount++;
                                playKurkaSound();
                                break;
                            }
                            playShotgunSound();
                            break;
                        }
                        playEmptySound();
                        shotgunReloading = true;
                        break;
                    case 2:
                        if (machineAmmo > 0) {
                            machineAmmo--;
                            // The machine gun and the fourth weapon reload automatically from a
                            // clip when their last round is fired. Once clips are gone they just
                            // click empty.
                            if (machineAmmo == 0 && machineClips > 0) {
                                machineClips--;
                                machineAmmo = 12;
                            }
                            boomTimer = 4;
                            checkBonusHit();
                            checkBombExplosion();
                            if (checkEnemyHit()) {
                                hitCount++;
                                playKurkaSound();
                                break;
                            }
                            playMachineSound();
                            break;
                        }
                        playEmptySound();
                        break;
                    case 3:
                        if (kurkaAmmo > 0) {
                            kurkaAmmo--;
                            if (kurkaAmmo == 0 && kurkaClips > 0) {
                                kurkaClips--;
                                kurkaAmmo = 20;
                            }
                            boomTimer = 4;
                            checkBonusHit();
                            checkBombExplosion();
                            if (checkEnemyHit()) {
                                hitCount++;
                                playKurkaSound();
                                break;
                            }
                            hitCount++;
                            playMachineSound();
                            break;
                        }
                        playEmptySound();
                        break;
                    default:
                        break;
                }
            }
            // Key 0 reloads the pistol and shotgun only, and only once they are flagged for
            // reload.
            if (key0) {
                key0 = false;
                switch (weaponIndex) {
                    case 0:
                        if (pistolReloading) {
                            pistolReloading = false;
                            pistolAmmo = 8;
                        }
                        break;
                    case 1:
                        if (shotgunReloading && shotgunClips > 0) {
                            shotgunClips--;
                            shotgunReloading = false;
                            shotgunAmmo = 7;
                        }
                        break;
                    default:
                        break;
                }
            }
            // Enemies move every tick, while bonus and bomb only run below level 5.
            updateEnemies();
            if (level != 5) {
                updateBonus();
                updateBomb();
            }
            // Reaching the target ends the level immediately. Level 5 has no target, so it only
            // ends when time runs out.
            if (score >= targetScore && level != 5) {
                nextLevel();
                return;
            }
            // The clock loses one second every 31 ticks, borrowing a minute when seconds go below
            // zero.
            secondTicks++;
            if (secondTicks > 30) {
                secondTicks = 0;
                seconds--;
                if (seconds < 0) {
                    seconds = 59;
                    minutes--;
                    // Out of time: level 5 counts as a win and any earlier level as a loss.
                    if (minutes < 0) {
                        minutes = 0;
                        seconds = 0;
                        if (level >= 5) {
                            setScreen(10);
                        } else {
                            setScreen(9);
                        }
                        return;
                    }
                }
            }
        } else if (state == 8) {
            // Level summary: a key press is ignored during the first 20 ticks so a held fire key
            // does not skip it, and it ends by itself after 250 ticks.
            stateTicks++;
            if ((anyKeyDown || stateTicks > 250) && stateTicks > 20) {
                fireTriggered = false;
                loadLevel(true);
                state = 3;
                return;
            }
        } else if (state == 9) {
            stateTicks++;
            if ((anyKeyDown || stateTicks > 250) && stateTicks > 20) {
                // A lost game clears the continue flag while saving, so the menu starts a fresh
                // game next time.
                saveGame(false);
                setScreen(2);
                return;
            }
        } else if (state == 10) {
            stateTicks++;
            // A won game also clears the continue flag, then goes to name entry, which falls back
            // to the menu if the score does not qualify.
            if ((anyKeyDown || stateTicks > 250) && stateTicks > 20) {
                saveGame(false);
                setScreen(7);
                return;
            }
        } else if (state == 7) {
            // Name entry: up/down change the current character, left/right move between positions,
            // and fire stores the entry and shows the table.
            if(downPressed) {
                downPressed = false;
                highScores.nextChar();
            }
            if(upPressed) {
                upPressed = false;
                highScores.prevChar();
            }
            if(leftPressed) {
                leftPressed = false;
                highScores.moveLeft();
            }
            if(rightPressed) {
                rightPressed = false;
                highScores.moveRight();
            }
            if(firePressed) {
                highScores.submit();
                setScreen(6);
                return;
            }
        } else if (state == 0) {
            // First splash ends on any key or after 250 ticks.
            stateTicks++;
            if (anyKeyDown || stateTicks > 250) {
                setScreen(1);
                return;
            }
        } else if (state == 6) {
            if (anyKeyDown) {
                setScreen(2);
                return;
            }
        } else if (state == 1) {
            stateTicks++;
            // Second splash, which has loaded the sounds, ends on any key or after 150 ticks.
            if (anyKeyDown || stateTicks > 150) {
                setScreen(2);
                return;
            }
        } else if (state == 4) {
            // Waits five ticks on the loading screen so "LOADING..." is drawn before setScreen
            // blocks to load the level.
            stateTicks++;
            if (stateTicks > 4) {
                setScreen(3);
                return;
            }
        }
        // Main menu: up/down wrap the cursor through five entries, and fire acts on the selected
        // entry.
        if (state == 2) {
            if (downPressed) {
                playMenuSound();
                downPressed = false;
                mainMenuIndex++;
                if (mainMenuIndex > 4) {
                    mainMenuIndex = 0;
                }
            }
            if (upPressed) {
                playMenuSound();
                upPressed = false;
                mainMenuIndex--;
                if (mainMenuIndex < 0) {
                    mainMenuIndex = 4;
                }
            }
            if (firePressed) {
                playMenuSound();
                firePressed = false;
                anyKeyDown = false;
                switch (mainMenuIndex) {
                    case 0:
                        // With a saved game, NEW GAME first asks whether to continue; otherwise it
                        // starts fresh straight away.
                        if(continueAvailable) {
                            setScreen(31);
                            return;
                        }
                        continueGame = false;
                        enterLoading();
                        return;
                    case 1:
                        setScreen(6);
                        return;
                    // Toggling sound stays on the menu, and the label changes on the next render.
                    case 2:
                        if (soundOn) {
                            soundOn = false;
                        } else {
                            soundOn = true;
                        }
                        break;
                    case 3:
                        setScreen(5);
                        return;
                    case 4:
                        exitMidlet();
                        return;
                    default:
                        break;
                }
            }
            menuBlinkCounter++;
            if (menuBlinkCounter > 2) {
                menuBlinkCounter = 0;
                if (menuBlinkFlag) {
                    menuBlinkFlag = false;
                } else {
                    menuBlinkFlag = true;
                }
            }
        } else if (state == 5) {
            // About screen: fire returns to the menu and up/down scroll the text.
            if (firePressed) {
                playMenuSound();
                setScreen(2);
                return;
            }
            if (upPressed) {
                playMenuSound();
                aboutScreen.scrollUp();
            }
            if (downPressed) {
                playMenuSound();
                aboutScreen.scrollDown();
            }
            // Once the secret is entered the sequence is no longer tracked for the rest of the
            // session.
            if (secretEntered) {
                return;
            }
            // secret key sequence 3, 8, 7, 2, # sets secretEntered
            if (anyKeyDown) {
                anyKeyDown = false;
                // Each new key press advances the step only if it is the expected key; a wrong key
                // restarts from the first step. At the last step a wrong key leaves the step
                // unchanged, so # can still finish it.
                switch (secretStep) {
                    case 0:
                        if (key3) {
                            key3 = false;
                            secretStep++;
                            break;
                        }
                        secretStep = 0;
                        break;
                    case 1:
                        if (key8) {
                            key8 = false;
                            secretStep++;
                            break;
                        }
                        secretStep = 0;
                        break;
                    case 2:
                        if (key7) {
                            key7 = false;
                            secretStep++;
                            break;
                        }
                        secretStep = 0;
                        break;
                    case 3:
                        if (key2) {
                            key2 = false;
                            secretStep++;
                            break;
                        }
                        secretStep = 0;
                        break;
                    case 4:
                        if (keyHash) {
                            keyHash = false;
                            secretEntered = true;
                        }
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Draws a rounded black box with a one-pixel grey border by filling a slightly larger grey
     * shape first, then the black one, each clipped to its own bounds.
     */
    private void drawFrame(GraphicsPainter painter, int x, int y, int width, int height) {
        painter.setClip(x - 1, y - 1, width + 2, height + 2);
        painter.setColor(0xCCCCCC);
        painter.fillRoundRect(x - 1, y - 1, width + 2, height + 2, 10, 10);
        painter.setClip(x, y, width, height);
        painter.setColor(0);
        painter.fillRoundRect(x, y, width, height, 10, 10);
    }

    /**
     * Toggles the shared visibility once more than periodMillis has passed since the last flip,
     * and draws the text in white only while it is visible.
     */
    private void drawBlinkText(GraphicsPainter painter, String text, int x, int y, int periodMillis) {
        if (System.currentTimeMillis() - lastBlinkMillis > periodMillis) {
            blinkVisible = !blinkVisible;
            lastBlinkMillis = System.currentTimeMillis();
        }
        if (blinkVisible) {
            painter.setClip(x, y, font.stringWidth(text), font.getHeight());
            painter.setColor(0xFFFFFF);
            painter.drawText(text, x, y);
        }
    }

    /**
     * Draws black text offset by one pixel, then white text on top, to keep it readable on any
     * background.
     */
    private void drawShadowText(int x, int y, String text, GraphicsPainter painter) {
        painter.setColor(0);
        painter.drawText(text, x + 1, y + 1);
        painter.setColor(0xFFFFFF);
        painter.drawText(text, x, y);
    }

    /**
     * Like drawShadowText, but during the last 15 seconds the white text turns red on every other
     * call, making the timer flash.
     */
    private void drawTimer(int x, int y, String text, GraphicsPainter painter) {
        painter.setColor(0);
        painter.drawText(text, x + 1, y + 1);
        painter.setColor(0xFFFFFF);
        if (minutes == 0 && seconds < 15) {
            if (!timerFlashing) {
                timerFlashing = true;
                painter.setColor(0xFF0000);
            } else {
                timerFlashing = false;
            }
        }
        painter.drawText(text, x, y);
    }

    private void drawText(int x, int y, String text, GraphicsPainter painter) {
        painter.setColor(0xFFFFFF);
        painter.drawText(text, x, y);
    }

    /**
     * Shows accuracy, score and remaining time on the end-of-level and end-of-game screens.
     */
    private void drawStats(GraphicsPainter painter) {
        drawShadowText(15, 55, "ACCURACY:", painter);
        drawShadowText(15, 85, "POINTS:", painter);
        drawShadowText(15, 115, "TIME:", painter);
        int valueX = 80;
        // Integer percentage clamped to 0..100. Example: 4 hits in 6 shots gives 400/6 = 66%.
        int accuracy = 100 * hitCount / shotCount;
        if (accuracy < 0) {
            accuracy = 0;
        }
        if (accuracy > 100) {
            accuracy = 100;
        }
        drawShadowText(valueX, 55, Integer.toString(accuracy) + "%", painter);
        drawShadowText(valueX, 85, Integer.toString(score), painter);
        String timeText;
        // Pads single-digit seconds with a zero, so 2 minutes 5 seconds shows as 2:05.
        if (seconds > 9) {
            timeText = minutes + ":" + seconds;
        } else {
            timeText = minutes + ":0" + seconds;
        }
        drawShadowText(valueX, 115, timeText, painter);
    }

    /**
     * Draws the current state. Pause and play screens draw their own scene, the level summary uses
     * the level image, and every other state draws the shared background first.
     */
    public void render(GraphicsPainter painter) {
        painter.setClip(0, 0, 176, 208);
        if (state == 30) {
            String title = "Continue ?";
            String yesLabel = "Yes";
            String noLabel = "No";
            int gap = 8;
            int boxWidth = 160;
            // Box tall enough for two text lines and three gaps. With a 14 px font it is 28 + 24 =
            // 52 px high, and it is centred vertically at (208 - 52) >> 1 = 78.
            int boxHeight = (font.getHeight() << 1) + gap * 3;
            int titleX = centerX(title);
            int boxY = 208 - boxHeight >> 1;
            drawFrame(painter, 8, boxY, boxWidth, boxHeight);
            painter.setColor(0xFFFFFF);
            painter.setClip(8, boxY, boxWidth, boxHeight);
            painter.drawText(title, titleX, boxY + gap);
            // The selected option blinks every 200 ms while the other stays lit.
            if (continueYesSelected) {
                painter.drawText(noLabel, 32, boxY + font.getHeight() + (gap << 1));
                drawBlinkText(painter, yesLabel, boxWidth - font.stringWidth(yesLabel) - 16, boxY + font.getHeight() + (gap << 1), 200);
            } else {
                painter.drawText(yesLabel, boxWidth - font.stringWidth(yesLabel) - 16, boxY + font.getHeight() + (gap << 1));
                drawBlinkText(painter, noLabel, 32, boxY + font.getHeight() + (gap << 1), 200);
            }
            return;
        }
        if (state == 31) {
            String continueLabel = "Continue Game";
            String newGameLabel = "New Game";
            int blinkPeriod = 200;
            int gap = 8;
            int boxWidth = 160;
            int boxHeight = (font.getHeight() << 1) + gap * 3;
            int boxY = 208 - boxHeight >> 1;
            drawFrame(painter, 8, boxY, boxWidth, boxHeight);
            if (menuIndex == 0) {
                painter.setClip(8, boxY, boxWidth, boxHeight);
                painter.setColor(0xFFFFFF);
                painter.drawText(newGameLabel, centerX(newGameLabel), boxY + font.getHeight() + (gap << 1));
                drawBlinkText(painter, continueLabel, centerX(continueLabel), boxY + gap, blinkPeriod);
            } else {
                painter.setClip(8, boxY, boxWidth, boxHeight);
                painter.setColor(0xFFFFFF);
                painter.drawText(continueLabel, centerX(continueLabel), boxY + gap);
                drawBlinkText(painter, newGameLabel, centerX(newGameLabel), boxY + font.getHeight() + (gap << 1), blinkPeriod);
            }
            return;
        }
        // Play scene: camera offset, level image, enemies, bonus and bomb, then HUD, muzzle flash,
        // crosshair, ammo and the exit dialog on top.
        if (state == 3) {
            painter.setColor(0);
            // Parallax: the view pans opposite to the aim, up to 80*144/176 = 65 px left and
            // 64*176/208 = 54 px up, the same shift the hit tests add back.
            int offsetX = -80 * aimX / 176;
            int offsetY = -64 * aimY / 208;
            // Jitter adds s - (s >> 1) for a random s drawn from the remaining shake; for example
            // s = 9 shifts the view by 5.
            if (screenShake > 0) {
                int shakeX = nextRandom(screenShake);
                offsetX += shakeX - (shakeX >> 1);
                int shakeY = nextRandom(screenShake);
                offsetY += shakeY - (shakeY >> 1);
            }
            painter.drawImage(levelBackground, offsetX, offsetY);
            drawEnemies(painter, offsetX, offsetY);
            if (level != 5) {
                drawBonus(painter, offsetX, offsetY);
                drawBomb(painter, offsetX, offsetY);
            }
            painter.setClip(0, 0, 176, 208);
            String scoreText = Integer.toString(score);
            // Moves the score left as it gains digits so it stays near the right edge.
            if (score > 99) {
                if (score > 999) {
                    drawShadowText(131, 5, scoreText, painter);
                } else {
                    drawShadowText(136, 5, scoreText, painter);
                }
            } else {
                drawShadowText(146, 5, scoreText, painter);
            }
            String timeText;
            if (seconds > 9) {
                timeText = minutes + ":" + seconds;
            } else {
                timeText = minutes + ":0" + seconds;
            }
            drawTimer(5, 5, timeText, painter);
            // The flash is drawn at the crosshair and counted down here, so it lasts four rendered
            // frames.
            if (boomTimer > 0) {
                boomTimer--;
                painter.setClip(0, 0, 176, 208);
                painter.drawImage(boomImage, aimX - 4, aimY - 3);
            }
            // The crosshair strip holds one 32 px row per weapon.
            painter.setClip(aimX, aimY, 32, 32);
            painter.drawImage(crosshairImage, aimX, aimY - weaponIndex * 32);
            int slotX = 128;
            int slotY = 192;
            // The pistol draws one icon per round from x 160 leftwards, with no clip counter.
            if (weaponIndex == 0) {
                slotX += 32;
                for (int slot = 0; slot < pistolAmmo; slot++) {
                    painter.setClip(slotX, slotY, 16, 16);
                    painter.drawImage(ammoImage, slotX, slotY);
                    slotX -= 16;
                }
            } else {
                // Other weapons show their own icon row, at most 8 rounds from x 128 leftwards,
                // and their clip count in brackets.
                int ammoOffsetY = 16 * weaponIndex;
                int ammo = shotgunAmmo;
                int clips = shotgunClips;
                switch (weaponIndex) {
                    case 2:
                        ammo = machineAmmo;
                        clips = machineClips;
                        break;
                    case 3:
                        ammo = kurkaAmmo;
                        clips = kurkaClips;
                        break;
                    default:
                        break;
                }
                if (ammo > 8) {
                    ammo = 8;
                }
                for (int k = 0; k < ammo; k++) {
                    painter.setClip(slotX, slotY, 16, 16);
                    painter.drawImage(ammoImage, slotX, slotY - ammoOffsetY);
                    slotX -= 16;
                }
                painter.setClip(0, 0, 176, 208);
                drawShadowText(156, 192, "[" + Integer.toString(clips) + "]", painter);
            }
            // In the exit dialog the selected answer blinks with menuBlinkFlag while the other
            // stays visible.
            if (exitDialogOpen) {
                painter.setClip(0, 0, 176, 208);
                drawShadowText(45, 35, "EXIT GAME ?", painter);
                if (exitYesSelected) {
                    if (menuBlinkFlag) {
                        drawShadowText(35, 116, "YES", painter);
                    }
                    drawShadowText(125, 116, "NO", painter);
                } else {
                    drawShadowText(35, 116, "YES", painter);
                    if (menuBlinkFlag) {
                        drawShadowText(125, 116, "NO", painter);
                    }
                }
            }
        } else {
            // The level summary draws the level image at the last aim's parallax offset; level has
            // already been raised at this point, but the image has not yet been replaced.
            if (state == 8) {
                int shiftX = -80 * aimX / 176;
                int shiftY = -64 * aimY / 208;
                painter.drawImage(levelBackground, shiftX, shiftY);
                drawShadowText(15, 10, "GRATULATIONS !!", painter);
                drawShadowText(15, 145, "NEXT LEVEL", painter);
                drawStats(painter);
                return;
            }
            painter.drawImage(background, 0, 0);
            if (state == 10) {
                drawShadowText(15, 10, "YOU WON !!", painter);
                drawShadowText(15, 145, "GAME OVER", painter);
                drawStats(painter);
            }
            if (state == 9) {
                drawShadowText(15, 10, "YOU LOOSE !!", painter);
                drawShadowText(15, 145, "GAME OVER", painter);
                drawStats(painter);
            }
            if (state == 6) {
                drawShadowText(12, 15, "BEST RESULTS", painter);
                highScores.drawTable(painter, 35, 22);
            }
            // Loading, menu, name entry and about are mutually exclusive overlays on the shared
            // background.
            if (state == 4) {
                drawShadowText(9, 190, "LOADING...", painter);
            } else if (state == 2) {
                painter.setColor(0xFFFFFF);
                String soundLabel = "SOUND ON";
                if (!soundOn) {
                    soundLabel = "SOUND OFF";
                }
                drawShadowText(14, 5, "- CHICKEN SHOOT -", painter);
                // Only the entry under the cursor blinks, drawn with a shadow; the others are
                // plain white.
                switch (mainMenuIndex) {
                    case -1:
                        drawText(12, 42, "NEW GAME", painter);
                        drawText(12, 66, "BEST RESULTS", painter);
                        drawText(12, 90, soundLabel, painter);
                        drawText(12, 114, "ABOUT", painter);
                        drawText(12, 138, "EXIT", painter);
                        break;
                    case 0:
                        if (menuBlinkFlag) {
                            drawShadowText(12, 42, "NEW GAME", painter);
                        }
                        drawText(12, 66, "BEST RESULTS", painter);
                        drawText(12, 90, soundLabel, painter);
                        drawText(12, 114, "ABOUT", painter);
                        drawText(12, 138, "EXIT", painter);
                        break;
                    case 1:
                        drawText(12, 42, "NEW GAME", painter);
                        if (menuBlinkFlag) {
                            drawShadowText(12, 66, "BEST RESULTS", painter);
                        }
                        drawText(12, 90, soundLabel, painter);
                        drawText(12, 114, "ABOUT", painter);
                        drawText(12, 138, "EXIT", painter);
                        break;
                    case 2:
                        drawText(12, 42, "NEW GAME", painter);
                        drawText(12, 66, "BEST RESULTS", painter);
                        if (menuBlinkFlag) {
                            drawShadowText(12, 90, soundLabel, painter);
                        }
                        drawText(12, 114, "ABOUT", painter);
                        drawText(12, 138, "EXIT", painter);
                        break;
                    case 3:
                        drawText(12, 42, "NEW GAME", painter);
                        drawText(12, 66, "BEST RESULTS", painter);
                        drawText(12, 90, soundLabel, painter);
                        if (menuBlinkFlag) {
                            drawShadowText(12, 114, "ABOUT", painter);
                        }
                        drawText(12, 138, "EXIT", painter);
                        break;
                    case 4:
                        drawText(12, 42, "NEW GAME", painter);
                        drawText(12, 66, "BEST RESULTS", painter);
                        drawText(12, 90, soundLabel, painter);
                        drawText(12, 114, "ABOUT", painter);
                        if (menuBlinkFlag) {
                            drawShadowText(12, 138, "EXIT", painter);
                        }
                        break;
                    default:
                        break;
                }
            } else if(state == 7) {
                drawShadowText(42, 20, "- ENTER NAME -", painter);
                highScores.drawInitials(painter, 20, 100, 6, 22);
            } else if (state == 5) {
                // A red backdrop shows that the secret was entered.
                if (secretEntered) {
                    painter.setColor(0xFF0000);
                    painter.fillRect(0, 0, 176, 208);
                }
                painter.setColor(0xFFFFFF);
                aboutScreen.paint(painter);
            }
        }
    }

    /**
     * Discards every pending press so a choice made in a prompt does not carry into the next
     * state.
     */
    private void clearKeys() {
        rightSoftKey = false;
        leftSoftKey = false;
        leftPressed = false;
        rightPressed = false;
        upPressed = false;
        downPressed = false;
        firePressed = false;
        key0 = false;
        key1 = false;
        key2 = false;
        key3 = false;
        key4 = false;
        key5 = false;
        key6 = false;
        key7 = false;
        key8 = false;
        key9 = false;
        keyHash = false;
        fireTriggered = false;
    }

    /**
     * Restores the slots written by saveGame in the same order. Enemies, bonus and bomb are not
     * saved and are respawned by loadLevel(false).
     */
    private void loadGame() {
        shotgunReloading = settings.readBoolean(2);
        pistolReloading = settings.readBoolean(3);
        score = settings.readShort(4);
        targetScore = settings.readShort(5);
        boomTimer = settings.readShort(6);
        weaponIndex = settings.readShort(7);
        pistolAmmo = settings.readShort(8);
        shotgunClips = settings.readShort(9);
        shotgunAmmo = settings.readShort(10);
        machineClips = settings.readShort(11);
        machineAmmo = settings.readShort(12);
        kurkaClips = settings.readShort(13);
        kurkaAmmo = settings.readShort(14);
        level = settings.readShort(15);
        goldenCounter = settings.readShort(16);
        goldenEnemy = settings.readShort(17);
        screenShake = settings.readShort(18);
        secondTicks = settings.readShort(19);
        seconds = settings.readShort(20);
        minutes = settings.readShort(21);
        hitCount = settings.readShort(22);
        shotCount = settings.readShort(23);
    }

    /**
     * Writes the continue flag and the whole game progress. Each number is narrowed to a short,
     * and slot numbers must match loadGame.
     */
    private void saveGame(boolean available) {
        continueAvailable = available;
        // Slot 1 is also read by loadResources at start-up to decide whether the continue menu is
        // offered.
        settings.writeBoolean(1, continueAvailable);
        settings.writeBoolean(2, shotgunReloading);
        settings.writeBoolean(3, pistolReloading);
        settings.writeShort(4, (short) score);
        settings.writeShort(5, (short) targetScore);
        settings.writeShort(6, (short) boomTimer);
        settings.writeShort(7, (short) weaponIndex);
        settings.writeShort(8, (short) pistolAmmo);
        settings.writeShort(9, (short) shotgunClips);
        settings.writeShort(10, (short) shotgunAmmo);
        settings.writeShort(11, (short) machineClips);
        settings.writeShort(12, (short) machineAmmo);
        settings.writeShort(13, (short) kurkaClips);
        settings.writeShort(14, (short) kurkaAmmo);
        settings.writeShort(15, (short) level);
        settings.writeShort(16, (short) goldenCounter);
        settings.writeShort(17, (short) goldenEnemy);
        settings.writeShort(18, (short) screenShake);
        settings.writeShort(19, (short) secondTicks);
        settings.writeShort(20, (short) seconds);
        settings.writeShort(21, (short) minutes);
        settings.writeShort(22, (short) hitCount);
        settings.writeShort(23, (short) shotCount);
    }

    /**
     * Shift binds looser than subtraction, so this is (176 - width) / 2; a 60 px wide string
     * starts at x 58.
     */
    private int centerX(String text) {
        return 176 - font.stringWidth(text) >> 1;
    }
}
