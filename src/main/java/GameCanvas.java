/*
 * Plays a side-view volley game on a 320 by 240 canvas: the player's truck on the left and a
 * self-sliding opponent truck on the right knock a stone back and forth over a net until one side
 * reaches 11 points. run loads the images once. paint steps the shared state and draws the frame,
 * calling moveStone for the stone's arc, overlaps for every hit test, and drawTruck, drawStone,
 * drawDigits and drawHud for the pictures. keyPressed and keyReleased change fields such as
 * action, fired, cameraX and the held-key flags, which the next paint acts on, or switch to the
 * other screen. Rally state is cleared after each landing and by reset(); finishRound then passes
 * totalScore to the score table and picks the next screen through the owning game object.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Main play screen. Each call to paint advances the whole game by one step: it moves the camera,
 * stone and trucks, runs the hit tests, scores landings and draws the frame. The player's truck is
 * chosen by playerTruck ("up", "down" or "mid") and drawn on the left; the opponent's truck is
 * chosen by truckKind (1 to 3) and drawn on the right.
 */
final class GameCanvas extends Canvas implements Runnable {
    /**
     * Owning game object. paint and the key handlers reach the other screen through its
     * gameCanvas2 field and switch screens with its display; finishRound stores a new ScoreScreen
     * in it.
     */
    private WeaponsOfMassConstruction_N320_240 game;
    /**
     * Fixed at 320 by 240 in the constructor. paint uses these for the clear, the clips and the
     * tiling tests, and to centre the score bar and the pause box.
     */
    private int screenWidth;
    private int screenHeight;

    /**
     * Opponent truck choice, 1 to 3. It picks the opponent images in drawTruck, the opponent's hit
     * box and serve position, hitLimit, the height of the overOpponentHalf band and the score
     * multiplier (100, 200 or 300) when the player wins a game. Any other value draws no opponent
     * truck and skips the opponent hit test.
     */
    int truckKind;
    /**
     * Set by finishRound from totalScore and then compared with the first five stored table
     * scores.
     */
    int finalScore;
    /**
     * Carried game totals. scoreA is the total after beating opponent 1. scoreB adds the margin
     * against opponent 2, times 200, to scoreA. totalScore adds the margin against opponent 3,
     * times 300, to scoreB. All three are written only when leftWins reaches 11.
     */
    int scoreA;
    int scoreB;
    int totalScore;
    int gameState;
    int matchStarted;
    /**
     * Counts painted frames while not paused. Its parity sets the shake direction, the stone's
     * spin and the growth of fallFrame; every fifth frame hides the serve marker; reaching 110
     * starts the automatic pan. Only reset() clears it, so that pan can start once per game, not
     * once per point.
     */
    int frameCounter;
    /**
     * Horizontal offset from world to screen: something at world x is drawn at x + cameraX. Before
     * a serve it pans between -125, which brings the right end into view, and homeX. During a
     * rally moveStone shifts it opposite to the stone, so the view follows the stone.
     */
    int cameraX;
    /**
     * Frames spent holding at one end of the pre-serve pan. Both ends share it, and it is cleared
     * when the pan turns.
     */
    private int panWait;
    /**
     * stoneX is a world coordinate, so cameraX is added when drawing. stoneY is in the translated
     * canvas space, where 175 counts as the ground. The per-point reset puts the stone at the
     * serving truck.
     */
    int stoneX;
    int stoneY;
    /**
     * Player truck slide from its start position. Held keys change it by 10 px per frame after a
     * serve, and it is added to every player-truck drawing and to the player's hit box. It is
     * cleared after each point.
     */
    private int fireOffset;
    /**
     * Gravity weight that moveStone multiplies by fallFrame. Every assignment in this class sets
     * it to 110.
     */
    private int shotGravity;
    /**
     * Launch speed of the current arc, 13 or 15. moveStone multiplies it by the table entries.
     */
    int stoneSpeed;
    /**
     * Steps since the current arc began. moveStone adds one on even frames, so the gravity term
     * 110 * fallFrame grows until the climb turns into a fall. Net bounces start it at 3 or 5
     * instead of 0, which gives a flatter arc.
     */
    private int fallFrame;
    /**
     * Index 0 to 7 into the two arc tables, drawn at random for each new arc. A serve is accepted
     * only while it is 0, and both the per-point reset and reset() set it back to 0.
     */
    private int randomIndex;
    /**
     * Horizontal offset of the opponent's truck. It moves 10 px per frame while the truck chases
     * the stone and is floored at -40. It is added to all opponent drawing and to the opponent's
     * hit box, and cleared after each point.
     */
    private int recoilX;
    /**
     * Frame counters that keep a net hit flag set for about ten frames after contact. cooldownA is
     * shared by the middle zone (hitBoxA) and the lower zone (hitBoxC); cooldownB belongs to the
     * top strip (hitBoxB).
     */
    private int cooldownA;
    private int cooldownB;
    /**
     * Animation counters. The tyre and smoke counters cycle 0 to 6, the nose counters 0 to 19 and
     * smokeFrame2 0 to 7. Several are shared by a player truck and an opponent truck: tyreFrame1
     * by "down" and kind 1, tyreFrame2 by "up" and kind 3, smokeFrame1 by "mid" and kind 2,
     * noseFrame1 by "down" and kind 1, and noseFrame2 by "up" and kind 3. When both trucks on
     * screen use the same counter, each one advances it in the same frame.
     */
    int tyreFrame1;
    int tyreFrame2;
    int smokeFrame1;
    int noseFrame1;
    int noseFrame2;
    int smokeFrame2;
    private int tk2Frame;
    /**
     * Landing sequence counter. It is 0 while the stone flies and 1 to 10 during the dust and
     * shake. From 10 to 19 it is a pause, and at 20 the point is scored and the rally reset. Stone
     * steps, truck hit tests, net bounces and camera pans all wait while it is nonzero.
     */
    private int dropStage;
    /**
     * Position of the background truck along its sweep, between -1020 and 1020. The constructor's
     * final assignment starts it at -400.
     */
    private int backgroundTruckSweep;
    /**
     * Vertical jolt added to the backgrounds and the net. During the landing dust it changes by 4
     * px each frame; at all other times it is 0.
     */
    private int shakeOffset;
    /**
     * Straight returns in the current rally by each side. A return by one side clears the other
     * side's count. At 3, that side's truck stops sliding and its hit test is skipped, so it
     * cannot return the stone.
     */
    private int opponentStreak;
    private int playerStreak;
    /**
     * Points won in the current game by the player (left) and the opponent (right). A game ends
     * when either reaches 11, and drawDigits has pictures only for 0 to 11.
     */
    int leftWins;
    int rightWins;
    /**
     * Selects the stone image in drawStone: 0 is upright, then the 90, 180 and 270 degree images.
     */
    private int stoneFrame;
    /**
     * Body bob of 0 or 2 px. The "mid" player truck and the kind 2 opponent both write it as their
     * bodies alternate, and it is added to the smoke and truck-back x positions. Whichever of the
     * two is drawn later in the frame sets the value used after it.
     */
    private int dustOffsetY;
    /**
     * Opponent's aiming point in world x while it chases the stone: 250 for kind 2 and 272
     * otherwise, recomputed every frame.
     */
    private int hitLimit;
    /**
     * Camera stop at the player's end: 90, 50 or 70 for the "up", "down" and "mid" trucks. It is
     * set when the player gets the serve or when a fire press snaps the view to the player's end.
     */
    int homeX;
    /**
     * Arc shape tables, read at randomIndex and divided by 100 in moveStone. verticalTable sets
     * the launch climb and horizontalTable the sideways step.
     */
    private int[] verticalTable;
    private int[] horizontalTable;
    /**
     * While set, paint draws only the pause box and runs no game step. The pound-style keys toggle
     * it.
     */
    private boolean paused;
    /**
     * Read only by reset(): when it is false, reset() also clears active.
     */
    boolean keepPlaying;
    /**
     * Gates all game drawing and stepping in paint, and the left and right handling in keyPressed.
     */
    boolean active;
    /**
     * Set on frame 110 if no serve is in flight. It drives the camera to the far end and back. It
     * is cleared when the camera returns to the server's end, at the end of a point, or by a fire
     * press.
     */
    private boolean autoFire;
    /**
     * Set once the stone passes the middle and by some fire-press camera snaps. It lets the pan
     * block run, and while it is set the right key cannot start a pre-serve pan.
     */
    private boolean returning;
    /**
     * Pan direction. True moves cameraX up by 6 toward homeX; false moves it down by 6 toward
     * -125. During a rally it is simply set to match reverse.
     */
    boolean turning;
    /**
     * True when the player serves, false when the opponent does. It picks the side of the serve
     * marker, which side can score, and which truck's nose animation a serve starts.
     */
    private boolean facingRight;
    /**
     * Set by a serve and cleared after each point. Before it is set the camera pans and the banner
     * shows; after it is set the stone flies and the trucks can slide.
     */
    private boolean fired;
    /**
     * Set together with returning once the served stone passes the middle. The pan block needs it
     * to run during a rally.
     */
    private boolean crossedMiddle;
    private boolean resetFlag;
    /**
     * Stone direction: true moves the stone left toward the player, false moves it right toward
     * the opponent. An opponent serve, an opponent return or a middle or lower net bounce sets it;
     * a player return or a second such bounce clears it.
     */
    private boolean reverse;
    /**
     * One-shot requests telling moveStone to start a new arc after a return. moveStone clears them
     * once the arc is set up.
     */
    private boolean opponentReturned;
    /**
     * Result of the player's hit test this frame. The pan code also clears it when it snaps the
     * camera.
     */
    private boolean playerHit;
    private boolean playerReturned;
    /**
     * Whether the stone is inside the band over the opponent's half. It is recomputed each frame
     * after the net tests and enables the opponent's chase on the next frame.
     */
    private boolean overOpponentHalf;
    /**
     * Net contact flags for three zones of the net at world x 173 to 191. hitBoxB is the top
     * strip, y 116 to 120, tested against the stone's bottom edge; hitBoxA covers y 120 to 140 and
     * hitBoxC y 140 to 164. Each flag stays set while its cooldown runs.
     */
    private boolean hitBoxA;
    private boolean hitBoxB;
    /**
     * One-frame requests that make moveStone start a bounce arc. dropBoxA follows a top-strip
     * touch, dropBoxB a middle touch and dropBoxC a lower touch; the last two also flip reverse.
     */
    private boolean dropBoxA;
    private boolean dropBoxB;
    private boolean hitBoxC;
    private boolean dropBoxC;
    /**
     * Nose swing flags, one per truck style. While a side's flag is set, that side's hit test is
     * skipped. Serves and returns set them, and the draw code clears them when the matching
     * counter finishes its cycle.
     */
    private boolean downNoseAnim;
    private boolean upNoseAnim;
    private boolean truck1NoseAnim;
    private boolean truck3NoseAnim;
    private boolean midAnim;
    private boolean truck2Anim;
    /**
     * Dust flags. dustShow belongs to the opponent and is set each frame it chases the stone.
     * dustShowB belongs to the player; it is set while a slide key is held and cleared when the
     * player truck's counter wraps.
     */
    private boolean dustShow;
    private boolean dustShowB;
    /**
     * True for the first ten steps of the landing sequence. It drives the shake and the dust, and
     * while it is set moveStone does not move the stone.
     */
    private boolean explosion;
    /**
     * Selects which background truck image is drawn and the direction of the sweep. It flips at
     * each end of the sweep.
     */
    private boolean truckFacingImage;
    /**
     * Held state of the slide keys. keyPressed sets them only after a serve, and keyReleased
     * clears them.
     */
    private boolean leftKeyHeld;
    private boolean rightKeyHeld;
    /**
     * Draw order of the stone against the net and truck backs; when true, an airborne stone is
     * drawn over the net. The per-point reset sets it true for a player serve, player returns set
     * it, opponent returns clear it, and middle or lower net bounces flip it.
     */
    boolean stoneInFront;
    /**
     * Static, so one value is shared by every instance; it is set true when the class loads.
     */
    static boolean soundOn;
    /**
     * Pending command: "left" or "right" for a pre-serve pan, "fire" for a serve that moveStone
     * turns into an arc, or "" for none.
     */
    private String action;
    /**
     * Player's truck style, "up", "down" or "mid". It selects the player's images, hit box, slide
     * cap, serve position, homeX and some arc speeds. Any other value draws no player truck.
     */
    String playerTruck;

    private Image skyImage;          // Background sky image
    private Image factoryBackground; // Background factory image
    private Image netImage;          // Net image for the game
    private Image truck1Body1;       // Body image for truck type 1 (frame 1)
    private Image truck1Body2;       // Body image for truck type 1 (frame 2)
    private Image truck1Tyre1;       // Tyre image for truck type 1 (frame 1)
    private Image truck1Tyre2;       // Tyre image for truck type 1 (frame 2)
    private Image truck1Nose1;       // Nose image for truck type 1 (frame 1)
    private Image truck1Nose2;       // Nose image for truck type 1 (frame 2)
    private Image truck1Nose3;       // Nose image for truck type 1 (frame 3)
    private Image truck1Nose4;       // Nose image for truck type 1 (frame 4)
    private Image truck1Nose5;       // Nose image for truck type 1 (frame 5)
    private Image truck1Nose6;       // Nose image for truck type 1 (frame 6)

    Image tk2Body1;                // Body image for Tk2 truck (frame 1)
    Image tk2Body2;                // Body image for Tk2 truck (frame 2)
    Image tk2Nose1;                // Nose image for Tk2 truck (frame 1)
    Image tk2Nose2;                // Nose image for Tk2 truck (frame 2)
    Image tk2Nose3;                // Nose image for Tk2 truck (frame 3)
    Image tk2Nose4;                // Nose image for Tk2 truck (frame 4)
    Image tk2Nose5;                // Nose image for Tk2 truck (frame 5)
    Image tk2Nose6;                // Nose image for Tk2 truck (frame 6)

    // Truck body, back and tyre images
    Image truckBody;
    Image truckBack1;
    Image truckBack2;
    Image truckBack3;
    Image truckTyre1;
    Image truckTyre2;

    private Image smoke1;            // Smoke image (frame 1)
    private Image smoke2;            // Smoke image (frame 2)

    // Dust and stone images
    private Image truckDust1;        // Truck dust image (frame 1)
    private Image truckDust2;        // Truck dust image (frame 2)
    private Image stone;             // Stone image
    private Image dust1;             // Dust image (frame 1)
    private Image dust2;             // Dust image (frame 2)
    private Image dust3;             // Dust image (frame 3)

    private Image truck;             // Normal truck image
    private Image shadow;            // Shadow image
    private Image thud;              // Thud image

    Image scoreBar;               // Score bar image

    // Digit images (0-9) for score display
    private Image digit0;            // Digit 0 image
    private Image digit1;            // Digit 1 image
    private Image digit2;            // Digit 2 image
    private Image digit3;            // Digit 3 image
    private Image digit4;            // Digit 4 image
    private Image digit5;            // Digit 5 image
    private Image digit6;            // Digit 6 image
    private Image digit7;            // Digit 7 image
    private Image digit8;            // Digit 8 image
    private Image digit9;            // Digit 9 image

    // Alternate truck body images
    Image altTruck1Body1;         // Alternate body image for truck type 1 (frame 1)
    Image altTruck1Body2;         // Alternate body image for truck type 1 (frame 2)
    Image altTruck1Tyre1;         // Alternate tyre image for truck type 1 (frame 1)
    Image altTruck1Tyre2;         // Alternate tyre image for truck type 1 (frame 2)
    Image altTruck1Nose1;         // Alternate nose image for truck type 1 (frame 1)
    Image altTruck1Nose2;         // Alternate nose image for truck type 1 (frame 2)
    Image altTruck1Nose3;         // Alternate nose image for truck type 1 (frame 3)
    Image altTruck1Nose4;         // Alternate nose image for truck type 1 (frame 4)
    Image altTruck1Nose5;         // Alternate nose image for truck type 1 (frame 5)
    Image altTruck1Nose6;         // Alternate nose image for truck type 1 (frame 6)

    private Image altTk2Body1;             // Alternate body image for Tk2 truck (frame 1)
    private Image altTk2Body2;             // Alternate body image for Tk2 truck (frame 2)
    private Image altTk2Nose1;             // Alternate nose image for Tk2 truck (frame 1)
    private Image altTk2Nose2;             // Alternate nose image for Tk2 truck (frame 2)
    private Image altTk2Nose3;             // Alternate nose image for Tk2 truck (frame 3)
    private Image altTk2Nose4;             // Alternate nose image for Tk2 truck (frame 4)
    private Image altTk2Nose5;             // Alternate nose image for Tk2 truck (frame 5)
    private Image altTk2Nose6;             // Alternate nose image for Tk2 truck (frame 6)

    // Alternate truck body images
    private Image altTruckBody;
    private Image altTruckBack1;
    private Image altTruckBack2;
    private Image altTruckBack3;

    private Image altSmoke1;         // Alternate smoke image (frame 1)
    private Image altSmoke2;         // Alternate smoke image (frame 2)

    private Image altTruckDust1;     // Alternate truck dust image (frame 1)
    private Image altTruckDust2;     // Alternate truck dust image (frame 2)
    private Image stone90;           // Stone image rotated 90 degrees
    private Image stone180;          // Stone image rotated 180 degrees
    private Image stone270;          // Stone image rotated 270 degrees

    private Image altTruck;          // Alternate truck image

    private Random random;           // Random number generator

    /**
     * Sets the opening state: the player serves (facingRight true) from the "up" serve position,
     * with the stone at (58, 109), speed 13 and the camera at 90. These are the same values the
     * per-point reset uses for an "up" player.
     */
    GameCanvas(WeaponsOfMassConstruction_N320_240 game) {
        // These values feed the arc math in moveStone and are divided by 100 there.
        this.verticalTable = new int[]{50, 57, 64, 71, 77, 82, 87, 90, 100, 99, 98, 96, 94, 91, 34};
        this.horizontalTable = new int[]{87, 82, 77, 71, 64, 57, 50, 42, 0, -8, -17, -26, -34, -42, 94};
        this.random = new Random();
        this.finalScore = 0;
        this.gameState = 0;
        this.matchStarted = 0;
        this.frameCounter = 0;
        this.cameraX = 90;
        this.panWait = 0;
        this.recoilX = 0;
        this.cooldownA = 0;
        this.cooldownB = 0;
        this.tyreFrame1 = 0;
        this.tyreFrame2 = 0;
        this.smokeFrame1 = 0;
        this.noseFrame1 = 0;
        this.noseFrame2 = 0;
        this.smokeFrame2 = 0;
        this.tk2Frame = 0;
        this.dropStage = 0;
        this.backgroundTruckSweep = 0;
        this.shakeOffset = 0;
        this.opponentStreak = 0;
        this.playerStreak = 0;
        this.leftWins = 0;
        this.rightWins = 0;
        this.paused = false;
        this.keepPlaying = false;
        this.active = false;
        this.autoFire = false;
        this.returning = false;
        this.turning = false;
        this.facingRight = true;
        this.fired = false;
        this.crossedMiddle = false;
        this.resetFlag = false;
        this.explosion = false;
        this.truckFacingImage = true;
        this.leftKeyHeld = false;
        this.rightKeyHeld = false;
        this.game = game;
        this.screenWidth = 320;
        this.screenHeight = 240;
        this.shotGravity = 110;
        this.stoneX = 58;
        this.stoneY = 109;
        this.stoneSpeed = 13;
        this.backgroundTruckSweep = -400;
    }

    /**
     * Loads every image from the application's resources with Image.createImage. The loads run in
     * order inside one try, so the first failure skips all later loads, prints a message and
     * leaves those fields null. paint draws these fields without checking them.
     */
    public final void run() {
        try {
            this.skyImage = Image.createImage("/city-sky.png");
            this.factoryBackground = Image.createImage("/bg-factorynew.png");
            this.netImage = Image.createImage("/net.png");
            this.truck1Body1 = Image.createImage("/truck1body1.png");
            this.truck1Body2 = Image.createImage("/truck1body2.png");
            this.truck1Tyre1 = Image.createImage("/truck1tyre1.png");
            this.truck1Tyre2 = Image.createImage("/truck1tyre2.png");
            this.truck1Nose1 = Image.createImage("/truck1nose1.png");
            this.truck1Nose2 = Image.createImage("/truck1nose2.png");
            this.truck1Nose3 = Image.createImage("/truck1nose3.png");
            this.truck1Nose4 = Image.createImage("/truck1nose4.png");
            this.truck1Nose5 = Image.createImage("/truck1nose5.png");
            this.truck1Nose6 = Image.createImage("/truck1nose6.png");
            this.tk2Body1 = Image.createImage("/tk2body1.png");
            this.tk2Body2 = Image.createImage("/tk2body2.png");
            this.tk2Nose1 = Image.createImage("/tk2nose1.png");
            this.tk2Nose2 = Image.createImage("/tk2nose2.png");
            this.tk2Nose3 = Image.createImage("/tk2nose3.png");
            this.tk2Nose4 = Image.createImage("/tk2nose4.png");
            this.tk2Nose5 = Image.createImage("/tk2nose5.png");
            this.tk2Nose6 = Image.createImage("/tk2nose6.png");
            this.truckBody = Image.createImage("/trk.png");
            this.truckBack1 = Image.createImage("/trkbak1.png");
            this.truckBack2 = Image.createImage("/trkbak2.png");
            this.truckBack3 = Image.createImage("/trkbak3.png");
            this.truckTyre1 = Image.createImage("/truktyre1.png");
            this.truckTyre2 = Image.createImage("/truktyre2.png");
            this.smoke1 = Image.createImage("/smok1.png");
            this.smoke2 = Image.createImage("/smok2.png");
            this.truckDust1 = Image.createImage("/trkdust1.png");
            this.truckDust2 = Image.createImage("/trkdust2.png");
            this.stone = Image.createImage("/stone.png");
            this.dust1 = Image.createImage("/dust1.png");
            this.dust2 = Image.createImage("/dust2.png");
            this.dust3 = Image.createImage("/dust3.png");
            this.truck = Image.createImage("/truck.png");
            this.shadow = Image.createImage("/shado.png");
            this.thud = Image.createImage("/thud.png");
            this.scoreBar = Image.createImage("/scorebar.png");
            this.digit0 = Image.createImage("/0.png");
            this.digit1 = Image.createImage("/1.png");
            this.digit2 = Image.createImage("/2.png");
            this.digit3 = Image.createImage("/3.png");
            this.digit4 = Image.createImage("/4.png");
            this.digit5 = Image.createImage("/5.png");
            this.digit6 = Image.createImage("/6.png");
            this.digit7 = Image.createImage("/7.png");
            this.digit8 = Image.createImage("/8.png");
            this.digit9 = Image.createImage("/9.png");
            this.altTruck1Body1 = Image.createImage("/dgtruck1body1.png");
            this.altTruck1Body2 = Image.createImage("/dgtruck1body2.png");
            this.altTruck1Tyre1 = Image.createImage("/dgtruck1tyre1.png");
            this.altTruck1Tyre2 = Image.createImage("/dgtruck1tyre2.png");
            this.altTruck1Nose1 = Image.createImage("/dgtruck1nose1.png");
            this.altTruck1Nose2 = Image.createImage("/dgtruck1nose2.png");
            this.altTruck1Nose3 = Image.createImage("/dgtruck1nose3.png");
            this.altTruck1Nose4 = Image.createImage("/dgtruck1nose4.png");
            this.altTruck1Nose5 = Image.createImage("/dgtruck1nose5.png");
            this.altTruck1Nose6 = Image.createImage("/dgtruck1nose6.png");
            this.altTk2Body1 = Image.createImage("/dgtk2body1.png");
            this.altTk2Body2 = Image.createImage("/dgtk2body2.png");
            this.altTk2Nose1 = Image.createImage("/dgtk2nose1.png");
            this.altTk2Nose2 = Image.createImage("/dgtk2nose2.png");
            this.altTk2Nose3 = Image.createImage("/dgtk2nose3.png");
            this.altTk2Nose4 = Image.createImage("/dgtk2nose4.png");
            this.altTk2Nose5 = Image.createImage("/dgtk2nose5.png");
            this.altTk2Nose6 = Image.createImage("/dgtk2nose6.png");
            this.altTruckBody = Image.createImage("/dgtrk.png");
            this.altTruckBack1 = Image.createImage("/dgtrkbak1.png");
            this.altTruckBack2 = Image.createImage("/dgtrkbak2.png");
            this.altTruckBack3 = Image.createImage("/dgtrkbak3.png");
            this.altSmoke1 = Image.createImage("/dgsmok1.png");
            this.altSmoke2 = Image.createImage("/dgsmok2.png");
            this.altTruckDust1 = Image.createImage("/dgtrkdust1.png");
            this.altTruckDust2 = Image.createImage("/dgtrkdust2.png");
            this.stone90 = Image.createImage("/stone90.png");
            this.stone180 = Image.createImage("/stone180.png");
            this.stone270 = Image.createImage("/stone270.png");
            this.altTruck = Image.createImage("/dgtruck.png");
        } catch (Exception e) {
            System.out.println("Game Images Not Loaded");
        }

    }

    /**
     * Steps and draws one frame, in a fixed order. First comes the camera pan, then the opponent's
     * chase, the hit tests and the stone steps, then the net tests. After that it draws the
     * trucks, runs the landing and scoring, and draws the stone, net and truck backs in layered
     * order, with the serve banner on top before a serve.
     */
    public final void paint(Graphics graphics) {
        if (!this.paused) {
            graphics.setColor(0, 0, 10);
            graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
            // Moves the origin down 36 px so the top 36 px band holds the score bar. Game y values
            // are measured from that line, and this clip covers the 208 px play area.
            graphics.translate(0, 36);
            graphics.setClip(0, 0, 320, 208);
            ++this.frameCounter;
            if (this.active) {
                // The shake starts from 0 and alternates each frame, for example +4, 0, +4 when
                // the first explosion frame is even.
                if (this.explosion) {
                    if (this.frameCounter % 2 == 0) {
                        this.shakeOffset += 4;
                    } else {
                        this.shakeOffset -= 4;
                    }
                } else {
                    this.shakeOffset = 0;
                }

                // Sky tiles are 352 px apart and move at half the camera speed, which gives the
                // parallax. At cameraX -125 the offset is -125 / 2 = -62, so the five tiles sit at
                // -766, -414, -62, 290 and 642.
                if (-704 + this.cameraX / 2 >= 0 || -704 + this.cameraX / 2 <= this.screenWidth) {
                    graphics.drawImage(this.skyImage, -704 + this.cameraX / 2, this.shakeOffset, 20);
                }

                if (-352 + this.cameraX / 2 >= 0 || -352 + this.cameraX / 2 <= this.screenWidth) {
                    graphics.drawImage(this.skyImage, -352 + this.cameraX / 2, this.shakeOffset, 20);
                }

                if (this.cameraX / 2 >= 0 || this.cameraX / 2 <= this.screenWidth) {
                    graphics.drawImage(this.skyImage, this.cameraX / 2, this.shakeOffset, 20);
                }

                if (352 + this.cameraX / 2 >= 0 || 352 + this.cameraX / 2 <= this.screenWidth) {
                    graphics.drawImage(this.skyImage, 352 + this.cameraX / 2, this.shakeOffset, 20);
                }

                if (704 + this.cameraX / 2 >= 0 || 704 + this.cameraX / 2 <= this.screenWidth) {
                    graphics.drawImage(this.skyImage, 704 + this.cameraX / 2, this.shakeOffset, 20);
                }

                // The background truck moves back and forth, 5 px per frame, between
                // backgroundTruckSweep -1020 and 1020. Its image is swapped at each end so that it
                // faces the way it is going.
                if (360 - this.backgroundTruckSweep + this.cameraX >= 0 || 360 - this.backgroundTruckSweep + this.cameraX <= this.screenWidth) {
                    if (this.truckFacingImage) {
                        graphics.drawImage(this.truck, 360 - this.backgroundTruckSweep + this.cameraX, 102 + this.shakeOffset, 20);
                    } else {
                        graphics.drawImage(this.altTruck, 360 - this.backgroundTruckSweep + this.cameraX, 102 + this.shakeOffset, 20);
                    }

                    if (this.backgroundTruckSweep >= 1020 && this.truckFacingImage) {
                        this.truckFacingImage = false;
                    } else if (this.backgroundTruckSweep <= -1020 && !this.truckFacingImage) {
                        this.truckFacingImage = true;
                    } else if (Math.abs(this.random.nextInt() % 10) != 10) {
                        if (this.truckFacingImage) {
                            this.backgroundTruckSweep += 5;
                        } else {
                            this.backgroundTruckSweep -= 5;
                        }
                    }
                }

                // The factory layer uses the same five 352 px tiles but moves at full camera
                // speed, so it scrolls twice as fast as the sky.
                if (-704 + this.cameraX >= 0 || -704 + this.cameraX <= this.screenWidth) {
                    graphics.drawImage(this.factoryBackground, -704 + this.cameraX, this.shakeOffset, 20);
                }

                if (-352 + this.cameraX >= 0 || -352 + this.cameraX <= this.screenWidth) {
                    graphics.drawImage(this.factoryBackground, -352 + this.cameraX, this.shakeOffset, 20);
                }

                if (this.cameraX >= 0 || this.cameraX <= this.screenWidth) {
                    graphics.drawImage(this.factoryBackground, this.cameraX, this.shakeOffset, 20);
                }

                if (352 + this.cameraX >= 0 || 352 + this.cameraX <= this.screenWidth) {
                    graphics.drawImage(this.factoryBackground, 352 + this.cameraX, this.shakeOffset, 20);
                }

                if (704 + this.cameraX >= 0 || 704 + this.cameraX <= this.screenWidth) {
                    graphics.drawImage(this.factoryBackground, 704 + this.cameraX, this.shakeOffset, 20);
                }

                // Middle-crossing test. For a player serve it uses the world x (stoneX 160 or
                // more); for an opponent serve it uses the screen x (stoneX + cameraX 160 or
                // less). After a serve it sets returning and crossedMiddle, which let the pan
                // block run during the rally.
                if (this.stoneX >= this.screenWidth / 2 && this.facingRight || this.stoneX + this.cameraX <= this.screenWidth / 2 && !this.facingRight) {
                    if (this.fired) {
                        this.returning = true;
                        this.crossedMiddle = true;
                    }
                }

                // Because only reset() clears frameCounter, this automatic pan can start once per
                // game, and only if fired is still false on that frame.
                if (this.frameCounter == 110 && !this.fired) {
                    this.autoFire = true;
                }

                // The pan block runs before a serve and, after the middle crossing, during a
                // rally, but never during a landing. Example of the automatic pan for a player
                // serve from homeX 90: the camera drops 6 px per frame, reaches -125 after 36
                // frames (90 - 216 = -126, clamped), holds for 11 frames, climbs back, and
                // autoFire is cleared at homeX.
                if ((this.action == "right" || this.action == "left" || this.returning || this.autoFire) && (!this.fired || this.crossedMiddle) && !this.explosion && this.dropStage == 0) {
                    if (!this.turning) {
                        if (this.autoFire || this.action == "right" || this.action == "left") {
                            this.cameraX -= 6;
                        }

                        if (this.autoFire && this.cameraX <= -125 && !this.facingRight) {
                            this.autoFire = false;
                            this.turning = true;
                        }

                        // A "left" pan stops at -125. It clamps the camera there, clears the
                        // request and sets turning so that a later pan moves back.
                        if (this.action == "left" && this.cameraX <= -125) {
                            this.cameraX = -125;
                            this.turning = true;
                            this.action = "";
                            this.playerHit = false;
                        }
                    } else if (this.turning) {
                        if (this.autoFire || this.action == "right" || this.action == "left") {
                            this.cameraX += 6;
                        }

                        if (this.autoFire && this.cameraX >= this.homeX && this.facingRight) {
                            this.autoFire = false;
                            this.turning = false;
                        }

                        if (this.action == "right" && this.cameraX >= this.homeX) {
                            this.cameraX = this.homeX;
                            this.turning = false;
                            this.action = "";
                            this.playerHit = false;
                        }

                        if (this.playerHit) {
                            this.turning = false;
                            this.action = "";
                            this.playerHit = false;
                        }
                    }

                    // Before a serve the camera waits at each end of its pan before reversing. It
                    // waits 11 frames at -125 and 21 frames at homeX. Both waits share panWait.
                    if (!this.fired) {
                        if (this.cameraX <= -125) {
                            this.cameraX = -125;
                            if (this.panWait >= 10) {
                                this.turning = true;
                                this.panWait = 0;
                            } else {
                                ++this.panWait;
                            }
                        }

                        if (this.cameraX >= this.homeX) {
                            this.cameraX = this.homeX;
                            if (this.panWait >= 20) {
                                this.turning = false;
                                this.panWait = 0;
                            } else {
                                ++this.panWait;
                            }
                        }
                    }

                    // During a rally the pan direction follows the stone: turning is true while
                    // the stone heads left.
                    if (this.fired) {
                        if (this.reverse) {
                            this.turning = true;
                        } else {
                            this.turning = false;
                        }
                    }
                }

                // Widens the clip upward so the score bar band can be drawn. That band sits above
                // the translated origin, at y -36, which is the top of the screen.
                graphics.setClip(0, -56, this.screenWidth, this.screenHeight);
                graphics.drawImage(this.scoreBar, this.screenWidth / 2, -36, 17);
                // Before a serve a small marker blinks on the server's side of the bar; it is
                // hidden on every fifth frame.
                if (!this.fired) {
                    graphics.setColor(0, 255, 0);
                    if (this.facingRight && this.frameCounter % 5 != 0) {
                        graphics.fillArc(120, -26, 7, 7, 360, 360);
                    } else if (!this.facingRight && this.frameCounter % 5 != 0) {
                        graphics.fillArc(190, -26, 7, 7, 360, 360);
                    }
                }

                this.drawDigits(graphics, 142, this.leftWins);
                graphics.setColor(255, 255, 0);
                graphics.drawString(":", 157, -31, 20);
                this.drawDigits(graphics, 167, this.rightWins);
                graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                if (this.truckKind == 2) {
                    this.hitLimit = 250;
                } else {
                    this.hitLimit = 272;
                }

                // While the stone is over the opponent's half and heading there, the opponent's
                // truck closes in 10 px per frame. The comparison reduces to stoneX < hitLimit +
                // recoilX, because cameraX is on both sides. Leftward travel stops at recoilX -40;
                // rightward travel has no cap. The truck stops chasing after its third straight
                // return (opponentStreak 3).
                if (this.overOpponentHalf && !this.reverse && this.opponentStreak < 3 && this.fired) {
                    // Example for kind 2 (hitLimit 250) starting at recoilX 0, with stoneX held at
                    // 230. Since 230 is left of 250, recoilX goes -10, -20, -30, -40 and then
                    // stays at -40. A stoneX of 260 would move it right by 10 each frame instead.
                    if (this.stoneX + this.cameraX < this.hitLimit + this.cameraX + this.recoilX) {
                        this.recoilX -= 10;
                        this.dustShow = true;
                    } else {
                        this.recoilX += 10;
                        this.dustShow = true;
                    }

                    if (this.recoilX <= -40) {
                        this.recoilX = -40;
                    }
                } else {
                    this.dustShow = false;
                }

                // Forward flight. The stone steps unless a net bounce request is pending or the
                // landing has begun. Then the opponent's hit test runs, unless its streak is 3 or
                // its nose animation is playing.
                if (!this.reverse && this.fired) {
                    if (!this.dropBoxA && !this.dropBoxB && !this.dropBoxC && this.dropStage == 0) {
                        this.moveStone();
                    }

                    if (this.opponentStreak < 3 && this.dropStage == 0 && !this.truck1NoseAnim && !this.truck3NoseAnim && !this.truck2Anim) {
                        if (this.truckKind == 1) {
                            // The stone's 25 by 20 screen box is the first box and the opponent's
                            // nose area the second. A hit therefore needs a corner or the centre
                            // of the nose area strictly inside the stone box, and the nose area
                            // moves with recoilX.
                            this.reverse = overlaps(this.stoneX + this.cameraX, this.stoneY, 25, 20, 288 + this.cameraX + this.recoilX, 170, 15, 11);
                        } else if (this.truckKind == 2) {
                            this.reverse = overlaps(this.stoneX + this.cameraX, this.stoneY, 25, 20, 265 + this.cameraX + this.recoilX, 128, 20, 15);
                        } else if (this.truckKind == 3) {
                            this.reverse = overlaps(this.stoneX + this.cameraX, this.stoneY, 25, 20, 288 + this.cameraX + this.recoilX, 134, 10, 13);
                        }
                    }

                    // A return by the opponent sends the stone back toward the player, starts a
                    // new arc through opponentReturned, and starts the opponent's nose animation.
                    // opponentStreak counts the opponent's straight returns and playerStreak is
                    // cleared.
                    if (this.reverse) {
                        this.fallFrame = 0;
                        this.opponentReturned = true;
                        this.stoneInFront = false;
                        ++this.opponentStreak;
                        this.playerStreak = 0;
                        if (this.truckKind == 1) {
                            this.truck1NoseAnim = true;
                        } else if (this.truckKind == 2) {
                            this.truck2Anim = true;
                        } else if (this.truckKind == 3) {
                            this.truck3NoseAnim = true;
                        }
                    }
                }

                // After a serve, held left or right keys slide the player's truck 10 px per frame
                // through fireOffset. Each player truck has its own right-hand cap: up 50, down
                // 10, mid 40. Leftward travel is not capped. Sliding stops after the player's
                // third straight return (playerStreak 3).
                if (this.fired) {
                    // Example of the right-hand cap: a "down" truck at fireOffset 0 with right
                    // held reaches 10 in one frame and stays there.
                    if (this.leftKeyHeld && this.playerStreak < 3) {
                        this.fireOffset -= 10;
                        this.dustShowB = true;
                    }

                    if (this.rightKeyHeld && this.playerStreak < 3) {
                        this.fireOffset += 10;
                        this.dustShowB = true;
                        if (this.playerTruck == "up" && this.fireOffset >= 50) {
                            this.fireOffset = 50;
                        } else if (this.playerTruck == "down" && this.fireOffset >= 10) {
                            this.fireOffset = 10;
                        } else if (this.playerTruck == "mid" && this.fireOffset >= 40) {
                            this.fireOffset = 40;
                        }
                    }
                }

                // Return flight mirrors the forward block but uses the player's hit test. For the
                // "mid" truck only the lower 15 px of the stone are tested (stoneY + 10).
                if (this.reverse && this.fired) {
                    if (!this.dropBoxA && !this.dropBoxB && !this.dropBoxC && this.dropStage == 0) {
                        this.moveStone();
                    }

                    if (this.playerStreak < 3 && this.dropStage == 0 && !this.downNoseAnim && !this.upNoseAnim && !this.midAnim) {
                        if (this.playerTruck == "up") {
                            this.playerHit = overlaps(this.stoneX + this.cameraX, this.stoneY, 25, 20, 58 + this.cameraX + this.fireOffset, 134, 10, 13);
                        } else if (this.playerTruck == "down") {
                            this.playerHit = overlaps(this.stoneX + this.cameraX, this.stoneY, 25, 20, 98 + this.cameraX + this.fireOffset, 170, 15, 11);
                        } else if (this.playerTruck == "mid") {
                            this.playerHit = overlaps(this.stoneX + this.cameraX, this.stoneY + 10, 25, 15, 83 + this.cameraX + this.fireOffset, 128, 20, 15);
                        }
                    }

                    // A return by the player turns the stone toward the opponent. playerReturned
                    // makes the next moveStone start a new arc. playerStreak counts the player's
                    // straight returns and opponentStreak is cleared.
                    if (this.playerHit) {
                        this.reverse = false;
                        this.stoneInFront = true;
                        this.overOpponentHalf = false;
                        this.fallFrame = 0;
                        this.playerReturned = true;
                        this.opponentStreak = 0;
                        ++this.playerStreak;
                        if (this.playerTruck == "up") {
                            this.upNoseAnim = true;
                        } else if (this.playerTruck == "down") {
                            this.downNoseAnim = true;
                        } else if (this.playerTruck == "mid") {
                            this.midAnim = true;
                        }
                    }
                }

                // The net tests run after the stone has already stepped this frame, and the three
                // blocks exclude each other through the hit flags, so only one zone is live at a
                // time. Trace for the top strip: frame N sets hitBoxB. On frame N+1, dropBoxA is
                // set and moveStone starts a bounce arc, a second stone step that frame; then
                // cooldownB starts and dropBoxA is cleared. hitBoxB clears once cooldownB reaches
                // 10.
                if (!this.hitBoxA && !this.hitBoxC) {
                    if (this.hitBoxB && this.dropStage == 0 && this.cooldownB == 0) {
                        this.dropBoxA = true;
                        this.moveStone();
                    }

                    if (!this.hitBoxB) {
                        this.hitBoxB = overlaps(173 + this.cameraX, 116, 18, 4, this.stoneX + this.cameraX, this.stoneY + 20, 25, 5);
                    } else if (this.cooldownB >= 10) {
                        this.cooldownB = 0;
                        this.hitBoxB = false;
                    } else {
                        ++this.cooldownB;
                        this.dropBoxA = false;
                    }
                }

                if (!this.hitBoxB && !this.hitBoxC) {
                    // A middle-zone touch bounces the stone back. moveStone sees dropBoxB while
                    // cooldownA is still 0 and flips reverse once, before the cooldown starts.
                    if (this.hitBoxA && this.dropStage == 0 && this.cooldownA == 0) {
                        this.dropBoxB = true;
                        this.moveStone();
                    }

                    if (!this.hitBoxA) {
                        this.hitBoxA = overlaps(173 + this.cameraX, 120, 18, 20, this.stoneX + this.cameraX, this.stoneY, 25, 25);
                    } else if (this.cooldownA >= 10) {
                        this.cooldownA = 0;
                        this.hitBoxA = false;
                    } else {
                        ++this.cooldownA;
                        this.dropBoxB = false;
                    }
                }

                if (!this.hitBoxA && !this.hitBoxB) {
                    // The lower zone shares cooldownA with the middle zone and flips reverse the
                    // same way. Its bounce arc starts at fallFrame 5, so the stone barely climbs.
                    if (this.hitBoxC && this.dropStage == 0 && this.cooldownA == 0) {
                        this.dropBoxC = true;
                        this.moveStone();
                    }

                    if (!this.hitBoxC) {
                        this.hitBoxC = overlaps(173 + this.cameraX, 140, 18, 24, this.stoneX + this.cameraX, this.stoneY, 25, 25);
                    } else if (this.cooldownA >= 10) {
                        this.cooldownA = 0;
                        this.hitBoxC = false;
                    } else {
                        ++this.cooldownA;
                        this.dropBoxC = false;
                    }
                }

                // overOpponentHalf marks the stone as inside a band over the opponent's half, from
                // x 168 to 668 and above y 120 (opponent 2) or y 145 (others). The opponent's
                // truck moves only while it is set.
                if (this.truckKind == 2) {
                    this.overOpponentHalf = overlaps(168 + this.cameraX, 0, 500, 120, this.stoneX + this.cameraX, this.stoneY, 25, 25);
                } else {
                    this.overOpponentHalf = overlaps(168 + this.cameraX, 0, 500, 145, this.stoneX + this.cameraX, this.stoneY, 25, 25);
                }

                // Player truck drawing. The "up" style uses the tk2 images, "down" the alternate
                // truck-1 images, and "mid" the alternate body with the shared tyre and smoke
                // images. Every x is offset by cameraX + fireOffset.
                if (this.playerTruck == "up") {
                    graphics.drawImage(this.shadow, 10 + this.cameraX + this.fireOffset, 182, 20);
                    if (this.tyreFrame2 <= 3) {
                        graphics.drawImage(this.tk2Body1, 12 + this.cameraX + this.fireOffset, 142, 20);
                    } else {
                        graphics.drawImage(this.tk2Body2, 12 + this.cameraX + this.fireOffset, 142, 20);
                    }

                    if (this.tyreFrame2 <= 2) {
                        graphics.drawImage(this.smoke1, 4 + this.cameraX + this.fireOffset, 127, 20);
                    } else if (this.tyreFrame2 <= 4) {
                        graphics.drawImage(this.smoke2, 5 + this.cameraX + this.fireOffset, 124, 20);
                    }

                    if (this.dustShowB) {
                        if (this.tyreFrame2 <= 2) {
                            graphics.drawImage(this.truckDust1, -30 + this.cameraX + this.fireOffset, 152, 20);
                        } else if (this.tyreFrame2 <= 4) {
                            graphics.drawImage(this.truckDust2, -30 + this.cameraX + this.fireOffset, 152, 20);
                        }
                    }

                    // Because dustShowB is cleared at each counter wrap, the dust lasts only while
                    // a held key keeps setting it again.
                    if (this.tyreFrame2 >= 6) {
                        this.tyreFrame2 = 0;
                        this.dustShowB = false;
                    } else {
                        ++this.tyreFrame2;
                    }

                    if (!this.upNoseAnim) {
                        graphics.drawImage(this.tk2Nose1, 58 + this.cameraX + this.fireOffset, 134, 20);
                    } else if (this.upNoseAnim) {
                        // The 20-frame swing shows images 2 to 5 for two frames each, image 6 for
                        // four frames, and then 5 back down to 2. For example, noseFrame2 9 shows
                        // tk2Nose6 and 15 shows tk2Nose4.
                        switch (this.noseFrame2) {
                            case 0:
                            case 1:
                            case 18:
                            case 19:
                                graphics.drawImage(this.tk2Nose2, 55 + this.cameraX + this.fireOffset, 139, 20);
                                break;
                            case 2:
                            case 3:
                            case 16:
                            case 17:
                                graphics.drawImage(this.tk2Nose3, 59 + this.cameraX + this.fireOffset, 122, 20);
                                break;
                            case 4:
                            case 5:
                            case 14:
                            case 15:
                                graphics.drawImage(this.tk2Nose4, 60 + this.cameraX + this.fireOffset, 123, 20);
                                break;
                            case 6:
                            case 7:
                            case 12:
                            case 13:
                                graphics.drawImage(this.tk2Nose5, 60 + this.cameraX + this.fireOffset, 146, 20);
                                break;
                            case 8:
                            case 9:
                            case 10:
                            case 11:
                                graphics.drawImage(this.tk2Nose6, 59 + this.cameraX + this.fireOffset, 145, 20);
                        }

                        ++this.noseFrame2;
                        if (this.noseFrame2 >= 20) {
                            this.upNoseAnim = false;
                            this.noseFrame2 = 0;
                        }
                    }
                } else if (this.playerTruck == "down") {
                    graphics.drawImage(this.shadow, 10 + this.cameraX + this.fireOffset, 177, 20);
                    if (this.tyreFrame1 <= 3) {
                        graphics.drawImage(this.altTruck1Body1, 12 + this.cameraX + this.fireOffset, 140, 20);
                    } else {
                        graphics.drawImage(this.altTruck1Body2, 12 + this.cameraX + this.fireOffset, 140, 20);
                    }

                    if (this.dustShowB) {
                        if (this.tyreFrame1 <= 2) {
                            graphics.drawImage(this.truckDust1, -30 + this.cameraX + this.fireOffset, 152, 20);
                        } else if (this.tyreFrame1 <= 4) {
                            graphics.drawImage(this.truckDust2, -30 + this.cameraX + this.fireOffset, 152, 20);
                        }
                    }

                    if (this.tyreFrame1 >= 6) {
                        this.tyreFrame1 = 0;
                        this.dustShowB = false;
                    } else {
                        ++this.tyreFrame1;
                    }

                    // While dust is on, even counter values show the second tyre image, so the two
                    // tyre images alternate while the truck slides.
                    if (this.dustShowB && this.tyreFrame1 % 2 == 0) {
                        graphics.drawImage(this.altTruck1Tyre2, 20 + this.cameraX + this.fireOffset, 159, 20);
                    } else {
                        graphics.drawImage(this.altTruck1Tyre1, 20 + this.cameraX + this.fireOffset, 159, 20);
                    }

                    if (!this.downNoseAnim) {
                        graphics.drawImage(this.altTruck1Nose1, 79 + this.cameraX + this.fireOffset, 155, 20);
                    } else if (this.downNoseAnim) {
                        switch (this.noseFrame1) {
                            case 0:
                            case 1:
                            case 18:
                            case 19:
                                graphics.drawImage(this.altTruck1Nose2, 78 + this.cameraX + this.fireOffset, 156, 20);
                                break;
                            case 2:
                            case 3:
                            case 16:
                            case 17:
                                graphics.drawImage(this.altTruck1Nose3, 81 + this.cameraX + this.fireOffset, 157, 20);
                                break;
                            case 4:
                            case 5:
                            case 14:
                            case 15:
                                graphics.drawImage(this.altTruck1Nose4, 81 + this.cameraX + this.fireOffset, 149, 20);
                                break;
                            case 6:
                            case 7:
                            case 12:
                            case 13:
                                graphics.drawImage(this.altTruck1Nose5, 82 + this.cameraX + this.fireOffset, 132, 20);
                                break;
                            case 8:
                            case 9:
                            case 10:
                            case 11:
                                graphics.drawImage(this.altTruck1Nose6, 81 + this.cameraX + this.fireOffset, 131, 20);
                        }

                        ++this.noseFrame1;
                        if (this.noseFrame1 >= 20) {
                            this.downNoseAnim = false;
                            this.noseFrame1 = 0;
                        }
                    }
                } else if (this.playerTruck == "mid") {
                    graphics.drawImage(this.shadow, 23 + this.cameraX + this.fireOffset, 178, 20);
                    // The body sits 2 px lower for counter values 0 to 3. dustOffsetY records that
                    // bob for the smoke and for the truck back drawn later.
                    if (this.smokeFrame1 <= 3) {
                        graphics.drawImage(this.altTruckBody, 34 + this.cameraX + this.fireOffset, 117, 20);
                        this.dustOffsetY = 2;
                    } else {
                        graphics.drawImage(this.altTruckBody, 34 + this.cameraX + this.fireOffset, 115, 20);
                        this.dustOffsetY = 0;
                    }

                    if (!this.dustShowB) {
                        graphics.drawImage(this.truckTyre1, 40 + this.cameraX + this.fireOffset, 153, 20);
                    } else if (this.smokeFrame1 % 2 == 0) {
                        graphics.drawImage(this.truckTyre1, 40 + this.cameraX + this.fireOffset, 153, 20);
                    } else {
                        graphics.drawImage(this.truckTyre2, 41 + this.cameraX + this.fireOffset, 154, 20);
                    }

                    if (this.dustShowB) {
                        if (this.smokeFrame1 <= 2) {
                            graphics.drawImage(this.altTruckDust1, 118 + this.cameraX + this.fireOffset, 143, 20);
                        } else if (this.smokeFrame1 <= 4) {
                            graphics.drawImage(this.altTruckDust2, 118 + this.cameraX + this.fireOffset, 143, 20);
                        }
                    }

                    if (this.smokeFrame1 <= 2) {
                        graphics.drawImage(this.smoke1, 53 + this.cameraX + this.fireOffset + this.dustOffsetY, 97, 20);
                    } else if (this.smokeFrame1 <= 4) {
                        graphics.drawImage(this.smoke2, 52 + this.cameraX + this.fireOffset + this.dustOffsetY, 94, 20);
                    }

                    if (this.smokeFrame1 >= 6) {
                        this.smokeFrame1 = 0;
                        this.dustShowB = false;
                    } else {
                        ++this.smokeFrame1;
                    }
                }

                // The opponent is drawn after the player, and both before the stone, so the stone
                // always appears over both truck bodies.
                this.drawTruck(graphics);
                // Landing: any stoneY of 175 or more is clamped to 175 and starts the explosion.
                // The dropStage check stops this from restarting during the sequence.
                if (this.stoneY >= 175 && this.dropStage == 0) {
                    this.stoneY = 175;
                    if (!this.explosion) {
                        this.explosion = true;
                    }
                }

                // dropStage 0 to 2 shows dust1, 3 to 5 dust2 and 6 to 9 dust3, one stage per
                // frame. At 10 the explosion ends and the next branch counts on to 20.
                if (this.explosion) {
                    switch (this.dropStage) {
                        case 0:
                        case 1:
                        case 2:
                            graphics.drawImage(this.dust1, this.stoneX + this.cameraX - 20, this.stoneY + 9, 20);
                            break;
                        case 3:
                        case 4:
                        case 5:
                            graphics.drawImage(this.dust2, this.stoneX + this.cameraX - 20, this.stoneY + 9, 20);
                            break;
                        case 6:
                        case 7:
                        case 8:
                        case 9:
                            graphics.drawImage(this.dust3, this.stoneX + this.cameraX - 20, this.stoneY + 9, 20);
                    }

                    ++this.dropStage;
                    if (this.dropStage >= 10) {
                        this.explosion = false;
                    }
                } else if (this.dropStage >= 10) {
                    ++this.dropStage;
                    if (this.dropStage >= 20) {
                        // The landing side is decided by stoneX alone, because cameraX cancels
                        // out: a stone past x 168 came down on the opponent's side. Only the
                        // server can score. A landing on the opponent's side gives the player a
                        // point only if the player served, and the player serves next either way.
                        // A landing on the player's side gives the opponent a point only if the
                        // opponent served, and the serve passes to the opponent.
                        if (this.stoneX + this.cameraX > 168 + this.cameraX) {
                            if (this.facingRight) {
                                ++this.leftWins;
                            }

                            // Each player serve position places the stone near that truck's hit
                            // box, and cameraX equals homeX so the serve starts at the end of the
                            // pan.
                            if (this.playerTruck == "up") {
                                this.stoneX = 58;
                                this.stoneY = 109;
                                this.stoneSpeed = 13;
                                this.cameraX = 90;
                                this.homeX = 90;
                            } else if (this.playerTruck == "down") {
                                this.stoneX = 98;
                                this.stoneY = 150;
                                this.stoneSpeed = 15;
                                this.cameraX = 50;
                                this.homeX = 50;
                            } else if (this.playerTruck == "mid") {
                                this.stoneX = 80;
                                this.stoneY = 97;
                                this.stoneSpeed = 13;
                                this.cameraX = 70;
                                this.homeX = 70;
                            }

                            this.facingRight = true;
                            this.turning = false;
                            this.stoneInFront = true;
                        } else {
                            if (!this.facingRight) {
                                ++this.rightWins;
                            }

                            // Opponent serve positions by kind. The camera is set to -125 to show
                            // the right end, and turning is set so that a pan moves back toward
                            // the player.
                            if (this.truckKind == 1) {
                                this.stoneX = 271;
                                this.stoneY = 150;
                                this.stoneSpeed = 15;
                            } else if (this.truckKind == 2) {
                                this.stoneX = 265;
                                this.stoneY = 97;
                                this.stoneSpeed = 13;
                            } else if (this.truckKind == 3) {
                                this.stoneX = 271;
                                this.stoneY = 109;
                                this.stoneSpeed = 13;
                            }

                            this.cameraX = -125;
                            this.facingRight = false;
                            this.turning = true;
                            this.stoneInFront = false;
                        }

                        // The per-point reset clears the same rally fields as reset() but keeps
                        // the win counts and frameCounter. Setting animFrame to 10 restarts the
                        // serve banner.
                        this.shotGravity = 110;
                        this.fallFrame = 0;
                        this.returning = false;
                        this.playerHit = false;
                        this.playerReturned = false;
                        this.randomIndex = 0;
                        this.reverse = false;
                        this.opponentReturned = false;
                        this.fired = false;
                        this.crossedMiddle = false;
                        this.resetFlag = false;
                        this.fireOffset = 0;
                        this.overOpponentHalf = false;
                        this.recoilX = 0;
                        this.autoFire = false;
                        this.action = "";
                        this.hitBoxA = false;
                        this.hitBoxB = false;
                        this.dropBoxA = false;
                        this.dropBoxB = false;
                        this.hitBoxC = false;
                        this.dropBoxC = false;
                        this.cooldownA = 0;
                        this.cooldownB = 0;
                        this.explosion = false;
                        this.dropStage = 0;
                        this.opponentStreak = 0;
                        this.playerStreak = 0;
                        this.game.gameCanvas2.animFrame = 10;
                        this.downNoseAnim = false;
                        this.upNoseAnim = false;
                        this.truck1NoseAnim = false;
                        this.truck3NoseAnim = false;
                        this.midAnim = false;
                        this.truck2Anim = false;
                        // Worked totals: beating kind 1 by 11 to 4 gives scoreA 700. Then 11 to 6
                        // against kind 2 gives scoreB 5 * 200 + 700 = 1700. Then 11 to 9 against
                        // kind 3 gives totalScore 2 * 300 + 1700 = 2300. A loss leaves the totals
                        // unchanged but still ends the game.
                        if (this.leftWins == 11 || this.rightWins == 11) {
                            if (this.leftWins == 11) {
                                if (this.truckKind == 1) {
                                    this.scoreA = this.leftWins - this.rightWins;
                                    this.scoreA *= 100;
                                    this.totalScore = this.scoreA;
                                } else if (this.truckKind == 2) {
                                    this.scoreB = this.leftWins - this.rightWins;
                                    this.scoreB *= 200;
                                    this.scoreB += this.scoreA;
                                    this.totalScore = this.scoreB;
                                } else if (this.truckKind == 3) {
                                    this.totalScore = this.leftWins - this.rightWins;
                                    this.totalScore *= 300;
                                    this.totalScore += this.scoreB;
                                }
                            }

                            // Showing the other screen ends this game; the win counts keep their
                            // final values until reset().
                            this.game.gameCanvas2.state = "gameover";
                            this.game.display.setCurrent(this.game.gameCanvas2);
                        }
                    }
                }

                // The stone and the net are layered by stoneInFront. When it is false, the stone is
                // drawn first, so the opponent's truck back and the net cover it.
                if (!this.stoneInFront) {
                    this.drawStone(graphics);
                    // The kind 2 truck back plays an 8-frame recoil while truck2Anim is set: back2
                    // for frames 0, 1, 6 and 7, and back3 for frames 2 to 5. Only one of the two
                    // layering branches runs, so tk2Frame advances by one step per frame.
                    if (this.truckKind == 2) {
                        if (!this.truck2Anim) {
                            graphics.drawImage(this.truckBack1, 240 + this.cameraX + this.recoilX + this.dustOffsetY, 105, 20);
                        } else if (this.truck2Anim) {
                            switch (this.tk2Frame) {
                                case 0:
                                case 1:
                                case 6:
                                case 7:
                                    graphics.drawImage(this.truckBack2, 240 + this.cameraX + this.recoilX + this.dustOffsetY, 104, 20);
                                    break;
                                case 2:
                                case 3:
                                case 4:
                                case 5:
                                    graphics.drawImage(this.truckBack3, 241 + this.cameraX + this.recoilX + this.dustOffsetY, 104, 20);
                            }
                        }

                        ++this.tk2Frame;
                        if (this.tk2Frame >= 8) {
                            this.tk2Frame = 0;
                            this.truck2Anim = false;
                        }
                    }

                    // The "mid" player's truck back uses smokeFrame2 the same way, with midAnim as
                    // its trigger.
                    if (this.playerTruck == "mid") {
                        if (!this.midAnim) {
                            graphics.drawImage(this.altTruckBack1, 60 + this.cameraX + this.fireOffset + this.dustOffsetY, 105, 20);
                        } else if (this.midAnim) {
                            switch (this.smokeFrame2) {
                                case 0:
                                case 1:
                                case 6:
                                case 7:
                                    graphics.drawImage(this.altTruckBack2, 60 + this.cameraX + this.fireOffset + this.dustOffsetY, 104, 20);
                                    break;
                                case 2:
                                case 3:
                                case 4:
                                case 5:
                                    graphics.drawImage(this.altTruckBack3, 61 + this.cameraX + this.fireOffset + this.dustOffsetY, 104, 20);
                            }
                        }

                        ++this.smokeFrame2;
                        if (this.smokeFrame2 >= 8) {
                            this.smokeFrame2 = 0;
                            this.midAnim = false;
                        }
                    }

                    if (165 + this.cameraX >= 0 || 165 + this.cameraX <= this.screenWidth) {
                        graphics.drawImage(this.netImage, 165 + this.cameraX, 104 + this.shakeOffset, 20);
                    }
                } else if (this.stoneInFront) {
                    // When stoneInFront is true, the stone goes behind the net only after it has
                    // landed (y 175 or more); in the air it is drawn in front.
                    if (this.stoneY >= 175) {
                        this.drawStone(graphics);
                    }

                    if (165 + this.cameraX >= 0 || 165 + this.cameraX <= this.screenWidth) {
                        graphics.drawImage(this.netImage, 165 + this.cameraX, 104 + this.shakeOffset, 20);
                    }

                    if (this.stoneY < 175) {
                        this.drawStone(graphics);
                    }

                    // In this branch the truck backs are drawn after the stone, so they still
                    // cover it where they meet.
                    if (this.truckKind == 2) {
                        if (!this.truck2Anim) {
                            graphics.drawImage(this.truckBack1, 240 + this.cameraX + this.recoilX + this.dustOffsetY, 105, 20);
                        } else if (this.truck2Anim) {
                            switch (this.tk2Frame) {
                                case 0:
                                case 1:
                                case 6:
                                case 7:
                                    graphics.drawImage(this.truckBack2, 240 + this.cameraX + this.recoilX + this.dustOffsetY, 104, 20);
                                    break;
                                case 2:
                                case 3:
                                case 4:
                                case 5:
                                    graphics.drawImage(this.truckBack3, 241 + this.cameraX + this.recoilX + this.dustOffsetY, 104, 20);
                            }
                        }

                        ++this.tk2Frame;
                        if (this.tk2Frame >= 8) {
                            this.tk2Frame = 0;
                            this.truck2Anim = false;
                        }
                    }

                    if (this.playerTruck == "mid") {
                        if (!this.midAnim) {
                            graphics.drawImage(this.altTruckBack1, 60 + this.cameraX + this.fireOffset + this.dustOffsetY, 105, 20);
                        } else if (this.midAnim) {
                            switch (this.smokeFrame2) {
                                case 0:
                                case 1:
                                case 6:
                                case 7:
                                    graphics.drawImage(this.altTruckBack2, 60 + this.cameraX + this.fireOffset + this.dustOffsetY, 104, 20);
                                    break;
                                case 2:
                                case 3:
                                case 4:
                                case 5:
                                    graphics.drawImage(this.altTruckBack3, 61 + this.cameraX + this.fireOffset + this.dustOffsetY, 104, 20);
                            }
                        }

                        ++this.smokeFrame2;
                        if (this.smokeFrame2 >= 8) {
                            this.smokeFrame2 = 0;
                            this.midAnim = false;
                        }
                    }
                }

                // The thud picture shows during dropStage 1 to 10, 35 px above the stone.
                if (this.dropStage > 0 && this.dropStage <= 10) {
                    graphics.drawImage(this.thud, this.stoneX + this.cameraX + 5, this.stoneY - 35, 20);
                }

                // Before a serve the banner slides in over the play area. Once drawHud has pushed
                // animFrame to 18, it is held there and the serve prompt is drawn. From then on
                // drawHud raises it to 19 and this code sets it back to 18 each frame, so
                // popupFrame2 stays up.
                if (!this.fired) {
                    graphics.setClip(0, -56, this.screenWidth, this.screenHeight);
                    this.drawHud(graphics);
                    if (this.game.gameCanvas2.animFrame >= 18) {
                        this.game.gameCanvas2.animFrame = 18;
                        PlainText.draw(graphics, "Serve", this.screenWidth / 2, 38 + this.game.gameCanvas2.bannerY - 56 + 20, 20);
                    }

                    graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                    return;
                }
            }
        } else {
            // The paused view draws the other screen's menu button, the pause label, the selection
            // marker and the trolley picture; no game state changes here.
            graphics.drawImage(this.game.gameCanvas2.menuButton, this.screenWidth / 2, this.screenHeight / 2 - 10, 17);
            StyledText.draw(graphics, "Paused", this.screenWidth / 2 + 7, this.screenHeight / 2 + 5, 20, 0, StyledText.style);
            graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
            graphics.drawImage(this.game.gameCanvas2.menuSelection, 29, this.screenHeight / 2 - 10, 20);
            graphics.drawImage(this.game.gameCanvas2.menuTrolly1, 0, this.screenHeight / 2 - 10, 20);
        }

    }

    /**
     * Draws the serve banner in one of two layouts: the first when active is set or the other
     * screen is in its "gameover" state, the second otherwise. bannerY climbs 10 px per call until
     * it reaches 0, so after a serve sets it to -80 the banner takes 8 calls to slide back in.
     * Once it is in place, animFrame picks the popup image: below 16 popupFrame1, below 20
     * popupFrame2, otherwise popupFrame3.
     */
    private void drawHud(Graphics graphics) {
        int xOffset;
        int yPos;
        if (this.active || this.game.gameCanvas2.state == "gameover") {
            xOffset = 32;
            yPos = -6;
            graphics.drawImage(this.game.gameCanvas2.popupBarFv, 88, -28 + this.game.gameCanvas2.bannerY - 56 + 20, 20);
        } else {
            xOffset = 0;
            yPos = 5;
            graphics.drawImage(this.game.gameCanvas2.popupBar, 56, -10 + this.game.gameCanvas2.bannerY + 20, 20);
        }

        this.game.gameCanvas2.bannerY += 10;
        if (this.game.gameCanvas2.bannerY >= 0) {
            this.game.gameCanvas2.bannerY = 0;
            if (this.game.gameCanvas2.animFrame < 16) {
                graphics.drawImage(this.game.gameCanvas2.popupFrame1, xOffset + 28 + 40, yPos, 20);
                ++this.game.gameCanvas2.animFrame;
            } else if (this.game.gameCanvas2.animFrame < 20) {
                graphics.drawImage(this.game.gameCanvas2.popupFrame2, xOffset + 28 + 40, yPos, 20);
                ++this.game.gameCanvas2.animFrame;
            } else {
                graphics.drawImage(this.game.gameCanvas2.popupFrame3, xOffset + 28 + 40, yPos, 20);
            }
        }

        if (!this.active && this.game.gameCanvas2.state != "gameover") {
            graphics.drawImage(this.game.gameCanvas2.popupBarFh, 188, -10 + this.game.gameCanvas2.bannerY + 20, 20);
        } else {
            graphics.drawImage(this.game.gameCanvas2.popupBarFhv, 220, -28 + this.game.gameCanvas2.bannerY - 56 + 20, 20);
        }

    }

    /**
     * Draws a win count at x in the score bar band, at y -28. Only 0 to 11 have a picture: 10 and
     * 11 are drawn as two digit images 10 px apart, and any other value draws nothing.
     */
    public final void drawDigits(Graphics graphics, int x, int value) {
        switch (value) {
            case 0:
                graphics.drawImage(this.digit0, x, -28, 20);
                break;
            case 1:
                graphics.drawImage(this.digit1, x, -28, 20);
                break;
            case 2:
                graphics.drawImage(this.digit2, x, -28, 20);
                break;
            case 3:
                graphics.drawImage(this.digit3, x, -28, 20);
                break;
            case 4:
                graphics.drawImage(this.digit4, x, -28, 20);
                break;
            case 5:
                graphics.drawImage(this.digit5, x, -28, 20);
                break;
            case 6:
                graphics.drawImage(this.digit6, x, -28, 20);
                break;
            case 7:
                graphics.drawImage(this.digit7, x, -28, 20);
                break;
            case 8:
                graphics.drawImage(this.digit8, x, -28, 20);
                break;
            case 9:
                graphics.drawImage(this.digit9, x, -28, 20);
                break;
            case 10:
                graphics.drawImage(this.digit1, x - 7, -28, 20);
                graphics.drawImage(this.digit0, x + 3, -28, 20);
                break;
            case 11:
                graphics.drawImage(this.digit1, x - 7, -28, 20);
                graphics.drawImage(this.digit1, x + 3, -28, 20);
        }

    }

    /**
     * Draws the opponent's truck for the current truckKind, with every x offset by cameraX +
     * recoilX, and advances that kind's animation counters. Kind 1 uses the truck-1 images, kind 2
     * the trk body with tyre and smoke, and kind 3 the alternate tk2 images. paint's layering code
     * draws kind 2's truck back later.
     */
    private void drawTruck(Graphics graphics) {
        if (this.truckKind == 1) {
            graphics.drawImage(this.shadow, 288 + this.cameraX + this.recoilX, 177, 20);
            if (this.tyreFrame1 <= 3) {
                graphics.drawImage(this.truck1Body1, 310 + this.cameraX + this.recoilX, 140, 20);
            } else {
                graphics.drawImage(this.truck1Body2, 310 + this.cameraX + this.recoilX, 140, 20);
            }

            if (this.dustShow) {
                if (this.tyreFrame1 <= 2) {
                    graphics.drawImage(this.altTruckDust1, 386 + this.cameraX + this.recoilX, 152, 20);
                } else if (this.tyreFrame1 <= 4) {
                    graphics.drawImage(this.altTruckDust2, 386 + this.cameraX + this.recoilX, 152, 20);
                }
            }

            if (this.tyreFrame1 >= 6) {
                this.tyreFrame1 = 0;
            } else {
                ++this.tyreFrame1;
            }

            if (this.dustShow && this.tyreFrame1 % 2 == 0) {
                graphics.drawImage(this.truck1Tyre2, 313 + this.cameraX + this.recoilX, 159, 20);
            } else {
                graphics.drawImage(this.truck1Tyre1, 313 + this.cameraX + this.recoilX, 159, 20);
            }

            if (!this.truck1NoseAnim) {
                graphics.drawImage(this.truck1Nose1, 282 + this.cameraX + this.recoilX, 155, 20);
            } else if (this.truck1NoseAnim) {
                // The same 20-frame nose swing as the player's trucks. The "down" player truck
                // also advances noseFrame1.
                switch (this.noseFrame1) {
                    case 0:
                    case 1:
                    case 18:
                    case 19:
                        graphics.drawImage(this.truck1Nose2, 290 + this.cameraX + this.recoilX, 156, 20);
                        break;
                    case 2:
                    case 3:
                    case 16:
                    case 17:
                        graphics.drawImage(this.truck1Nose3, 274 + this.cameraX + this.recoilX, 157, 20);
                        break;
                    case 4:
                    case 5:
                    case 14:
                    case 15:
                        graphics.drawImage(this.truck1Nose4, 277 + this.cameraX + this.recoilX, 149, 20);
                        break;
                    case 6:
                    case 7:
                    case 12:
                    case 13:
                        graphics.drawImage(this.truck1Nose5, 285 + this.cameraX + this.recoilX, 132, 20);
                        break;
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                        graphics.drawImage(this.truck1Nose6, 290 + this.cameraX + this.recoilX, 131, 20);
                }

                ++this.noseFrame1;
                if (this.noseFrame1 >= 20) {
                    this.truck1NoseAnim = false;
                    this.noseFrame1 = 0;
                }
            }
        } else if (this.truckKind == 2) {
            // Kind 2 alternates its body between y 117 and 115 on the counter and records the bob
            // in dustOffsetY, which paint later adds to its truck back.
            graphics.drawImage(this.shadow, 241 + this.cameraX + this.recoilX, 178, 20);
            if (this.smokeFrame1 <= 3) {
                graphics.drawImage(this.truckBody, 250 + this.cameraX + this.recoilX, 117, 20);
                this.dustOffsetY = 2;
            } else {
                graphics.drawImage(this.truckBody, 250 + this.cameraX + this.recoilX, 115, 20);
                this.dustOffsetY = 0;
            }

            if (!this.dustShow) {
                graphics.drawImage(this.truckTyre1, 252 + this.cameraX + this.recoilX, 153, 20);
            } else if (this.smokeFrame1 % 2 == 0) {
                graphics.drawImage(this.truckTyre1, 252 + this.cameraX + this.recoilX, 153, 20);
            } else {
                graphics.drawImage(this.truckTyre2, 253 + this.cameraX + this.recoilX, 154, 20);
            }

            if (this.dustShow) {
                if (this.smokeFrame1 <= 2) {
                    graphics.drawImage(this.truckDust1, 212 + this.cameraX + this.recoilX, 143, 20);
                } else if (this.smokeFrame1 <= 4) {
                    graphics.drawImage(this.truckDust2, 212 + this.cameraX + this.recoilX, 143, 20);
                }
            }

            if (this.smokeFrame1 <= 2) {
                graphics.drawImage(this.altSmoke1, 285 + this.cameraX + this.recoilX + this.dustOffsetY, 97, 20);
            } else if (this.smokeFrame1 <= 4) {
                graphics.drawImage(this.altSmoke2, 286 + this.cameraX + this.recoilX + this.dustOffsetY, 94, 20);
            }

            if (this.smokeFrame1 >= 6) {
                this.smokeFrame1 = 0;
            } else {
                ++this.smokeFrame1;
            }
        } else if (this.truckKind == 3) {
            // Kind 3 clears dustShow itself at each counter wrap, and paint sets it again on each
            // frame the chase continues.
            graphics.drawImage(this.shadow, 240 + this.cameraX + this.recoilX, 182, 20);
            if (this.tyreFrame2 <= 3) {
                graphics.drawImage(this.altTk2Body1, 288 + this.cameraX + this.recoilX, 142, 20);
            } else {
                graphics.drawImage(this.altTk2Body2, 288 + this.cameraX + this.recoilX, 142, 20);
            }

            if (this.tyreFrame2 <= 2) {
                graphics.drawImage(this.altSmoke1, 324 + this.cameraX + this.recoilX, 127, 20);
            } else if (this.tyreFrame2 <= 4) {
                graphics.drawImage(this.altSmoke2, 325 + this.cameraX + this.recoilX, 124, 20);
            }

            if (this.dustShow) {
                if (this.tyreFrame2 <= 2) {
                    graphics.drawImage(this.altTruckDust1, 344 + this.cameraX + this.recoilX, 152, 20);
                } else if (this.tyreFrame2 <= 4) {
                    graphics.drawImage(this.altTruckDust2, 344 + this.cameraX + this.recoilX, 152, 20);
                }
            }

            if (this.tyreFrame2 >= 6) {
                this.tyreFrame2 = 0;
                this.dustShow = false;
            } else {
                ++this.tyreFrame2;
            }

            if (!this.truck3NoseAnim) {
                graphics.drawImage(this.altTk2Nose1, 258 + this.cameraX + this.recoilX, 134, 20);
            } else if (this.truck3NoseAnim) {
                switch (this.noseFrame2) {
                    case 0:
                    case 1:
                    case 18:
                    case 19:
                        graphics.drawImage(this.altTk2Nose2, 258 + this.cameraX + this.recoilX, 139, 20);
                        break;
                    case 2:
                    case 3:
                    case 16:
                    case 17:
                        graphics.drawImage(this.altTk2Nose3, 259 + this.cameraX + this.recoilX, 122, 20);
                        break;
                    case 4:
                    case 5:
                    case 14:
                    case 15:
                        graphics.drawImage(this.altTk2Nose4, 248 + this.cameraX + this.recoilX, 123, 20);
                        break;
                    case 6:
                    case 7:
                    case 12:
                    case 13:
                        graphics.drawImage(this.altTk2Nose5, 242 + this.cameraX + this.recoilX, 146, 20);
                        break;
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                        graphics.drawImage(this.altTk2Nose6, 262 + this.cameraX + this.recoilX, 145, 20);
                }

                ++this.noseFrame2;
                if (this.noseFrame2 >= 20) {
                    this.truck3NoseAnim = false;
                    this.noseFrame2 = 0;
                }
            }
        }

    }

    /**
     * Draws the stone at its screen position using one of four rotated images. The spin advances
     * every second frame only while the stone is in flight, so a landed stone or one waiting to be
     * served keeps its last angle.
     */
    private void drawStone(Graphics graphics) {
        if (this.frameCounter % 2 == 0 && this.fired && this.dropStage == 0) {
            ++this.stoneFrame;
        }

        if (this.stoneFrame >= 4) {
            this.stoneFrame = 0;
        }

        switch (this.stoneFrame) {
            case 0:
                graphics.drawImage(this.stone, this.stoneX + this.cameraX, this.stoneY, 20);
                break;
            case 1:
                graphics.drawImage(this.stone90, this.stoneX + this.cameraX, this.stoneY, 20);
                break;
            case 2:
                graphics.drawImage(this.stone180, this.stoneX + this.cameraX, this.stoneY, 20);
                break;
            case 3:
                graphics.drawImage(this.stone270, this.stoneX + this.cameraX, this.stoneY, 20);
        }

    }

    // True when a corner or the centre of the second box lies strictly inside the first box.
    private static boolean overlaps(int rectX, int rectY, int rectWidth, int rectHeight, int boxX, int boxY, int boxWidth, int boxHeight) {
        boolean hit;
        // Every test is strict, so touching edges do not count. Example with a first box of (0, 0,
        // 10, 10): a second box of (5, 5, 20, 20) hits because its corner (5, 5) is inside. A
        // second box of (10, 0, 5, 5) misses, because x 10, x 15 and the centre x 12 all fail
        // "less than 10". Only the second box's points are tested, so a second box wider than the
        // first can straddle it with only its centre inside.
        if (boxX > rectX && boxX < rectX + rectWidth && boxY > rectY && boxY < rectY + rectHeight) {
            hit = true;
        } else if (boxX + boxWidth > rectX && boxX + boxWidth < rectX + rectWidth && boxY > rectY && boxY < rectY + rectHeight) {
            hit = true;
        } else if (boxX + boxWidth > rectX && boxX + boxWidth < rectX + rectWidth && boxY + boxHeight > rectY && boxY + boxHeight < rectY + rectHeight) {
            hit = true;
        } else if (boxX > rectX && boxX < rectX + rectWidth && boxY + boxHeight > rectY && boxY + boxHeight < rectY + rectHeight) {
            hit = true;
        } else {
            hit = boxX + boxWidth / 2 > rectX && boxX + boxWidth / 2 < rectX + rectWidth && boxY + boxHeight / 2 > rectY && boxY + boxHeight / 2 < rectY + rectHeight;
        }

        return hit;
    }

    // Starts a new arc when a shot or bounce is pending, then advances the stone one step along it.
    private void moveStone() {
        // A new arc begins on a serve (action "fire"), a return, or a net bounce request, and the
        // random table index picks its shape. action is cleared here, so a serve request is used
        // up on the stone's first step.
        if (this.action == "fire" || this.playerReturned || this.dropBoxA || this.dropBoxB || this.dropBoxC || this.opponentReturned) {
            this.randomIndex = Math.abs(this.random.nextInt() % 8);
            this.action = "";
            // Returns by the "down" truck or opponent kind 1 launch at speed 15 and all other new
            // arcs at 13, before the net cases below can change it.
            if (this.playerReturned && this.playerTruck == "down" || this.opponentReturned && this.truckKind == 1) {
                this.stoneSpeed = 15;
            } else {
                this.stoneSpeed = 13;
            }

            // A top-strip touch restarts the arc three steps in, and a lower-net touch five steps
            // in, so the gravity term already cancels most of the climb. Example at speed 13,
            // index 0 and fallFrame 5, which becomes 6 after the even-frame step: (-650 + 660) /
            // 100 = 0, a flat first step (or -1 on an odd frame).
            if (this.dropBoxA) {
                this.fallFrame = 3;
                // For a top-strip touch, speed 15 goes to an "up" player truck or to kind 3 when
                // the opponent is serving. Speed 13 goes to a "down" player truck or to kind 1
                // when the player is serving. Other cases keep the speed chosen above.
                if (this.playerTruck == "up" || !this.facingRight && this.truckKind == 3) {
                    this.stoneSpeed = 15;
                } else if (this.playerTruck == "down" || this.facingRight && this.truckKind == 1) {
                    this.stoneSpeed = 13;
                }
            } else if (this.dropBoxC) {
                this.fallFrame = 5;
            } else {
                this.fallFrame = 0;
            }

            this.shotGravity = 110;
            this.playerReturned = false;
            this.opponentReturned = false;
        }

        // fallFrame grows on even frames only, so gravity builds at half the frame rate.
        if (this.frameCounter % 2 == 0) {
            ++this.fallFrame;
        }

        // Middle and lower net bounces send the stone back the way it came and swap its layering.
        // cooldownA is 0 only on the first bounce frame, so this flips once per touch.
        if ((this.dropBoxB || this.dropBoxC) && this.cooldownA == 0) {
            if (this.reverse) {
                this.reverse = false;
                this.stoneInFront = false;
            } else {
                this.reverse = true;
                this.stoneInFront = true;
            }
        }

        // A landed stone does not move. Both facingRight branches apply the same rule: reverse
        // moves the stone left, otherwise right. Vertical step example at speed 13 and index 0:
        // fallFrame 0 gives -650 / 100 = -6 (up 6 px), fallFrame 6 gives 10 / 100 = 0, and
        // fallFrame 12 gives 670 / 100 = 6 down.
        if (!this.explosion) {
            if (this.facingRight) {
                if (!this.reverse) {
                    // stoneX and cameraX change by the same amount in opposite directions, so the
                    // stone's screen x (stoneX + cameraX) stays put and the world scrolls under
                    // it. At stoneSpeed 13 and randomIndex 0 the step is 13 * 87 / 100 = 11
                    // pixels.
                    this.stoneX += this.stoneSpeed * this.horizontalTable[this.randomIndex] / 100;
                    this.cameraX -= this.stoneSpeed * this.horizontalTable[this.randomIndex] / 100;
                    this.stoneY += (-1 * this.stoneSpeed * this.verticalTable[this.randomIndex] + this.shotGravity * this.fallFrame) / 100;
                } else if (this.reverse) {
                    this.stoneX -= this.stoneSpeed * this.horizontalTable[this.randomIndex] / 100;
                    this.cameraX += this.stoneSpeed * this.horizontalTable[this.randomIndex] / 100;
                    this.stoneY += (-1 * this.stoneSpeed * this.verticalTable[this.randomIndex] + this.shotGravity * this.fallFrame) / 100;
                }
            } else if (!this.facingRight) {
                if (this.reverse) {
                    this.stoneX -= this.stoneSpeed * this.horizontalTable[this.randomIndex] / 100;
                    this.cameraX += this.stoneSpeed * this.horizontalTable[this.randomIndex] / 100;
                    this.stoneY += (-1 * this.stoneSpeed * this.verticalTable[this.randomIndex] + this.shotGravity * this.fallFrame) / 100;
                } else if (!this.reverse) {
                    this.stoneX += this.stoneSpeed * this.horizontalTable[this.randomIndex] / 100;
                    this.cameraX -= this.stoneSpeed * this.horizontalTable[this.randomIndex] / 100;
                    this.stoneY += (-1 * this.stoneSpeed * this.verticalTable[this.randomIndex] + this.shotGravity * this.fallFrame) / 100;
                }
            }
        }

    }

    /**
     * Clears the match and rally state for a new game and restarts frameCounter, so the automatic
     * pan on frame 110 can happen again. It does not touch truck positions, cameraX, playerTruck or
     * the carried totals scoreA and scoreB. active stays set only when keepPlaying is true.
     */
    public final void reset() {
        this.frameCounter = 0;
        // While active is clear, paint only clears the screen until active is set again.
        if (!this.keepPlaying) {
            this.active = false;
        }

        this.leftWins = 0;
        this.rightWins = 0;
        this.facingRight = true;
        this.shotGravity = 110;
        this.fallFrame = 0;
        this.returning = false;
        this.playerHit = false;
        this.playerReturned = false;
        this.randomIndex = 0;
        this.reverse = false;
        this.opponentReturned = false;
        this.fired = false;
        this.crossedMiddle = false;
        this.resetFlag = false;
        this.fireOffset = 0;
        this.overOpponentHalf = false;
        this.recoilX = 0;
        this.autoFire = false;
        this.action = "";
        this.hitBoxA = false;
        this.hitBoxB = false;
        this.dropBoxA = false;
        this.dropBoxB = false;
        this.hitBoxC = false;
        this.dropBoxC = false;
        this.cooldownA = 0;
        this.cooldownB = 0;
        this.explosion = false;
        this.dropStage = 0;
        this.opponentStreak = 0;
        this.playerStreak = 0;
        // Starting at 10 gives six frames of popupFrame1 after the banner settles, then
        // popupFrame2 and the serve prompt.
        this.game.gameCanvas2.animFrame = 10;
        this.downNoseAnim = false;
        this.upNoseAnim = false;
        this.truck1NoseAnim = false;
        this.truck3NoseAnim = false;
        this.midAnim = false;
        this.truck2Anim = false;
    }

    /**
     * Ends a game. It records totalScore as finalScore, calls ScoreTable.sort on the names and
     * scores, then compares finalScore with scores[0] to scores[4], so that array needs at least
     * five entries. A score no higher than all five sets the other screen's state to "menu". A
     * nonzero score also shows that screen, while a zero score instead resets its scroll, cursor,
     * trolley, animation and direction fields. A score above any of the five opens a new
     * ScoreScreen.
     */
    public final void finishRound() {
        this.matchStarted = 1;
        this.finalScore = this.totalScore;
        ScoreTable.sort(ScoreTable.names, ScoreTable.scores);
        if (this.finalScore <= ScoreTable.scores[0] && this.finalScore <= ScoreTable.scores[1] && this.finalScore <= ScoreTable.scores[2] && this.finalScore <= ScoreTable.scores[3] && this.finalScore <= ScoreTable.scores[4]) {
            if (this.finalScore != 0) {
                this.game.gameCanvas2.state = "menu";
                this.game.display.setCurrent(this.game.gameCanvas2);
            } else if (this.finalScore == 0) {
                this.game.gameCanvas2.state = "menu";
                this.game.gameCanvas2.scrollOffset = 0;
                this.game.gameCanvas2.cursorY = 0;
                this.game.gameCanvas2.scrollEnabled = true;
                this.game.gameCanvas2.trollyIdle = true;
                this.game.gameCanvas2.animFrame = 10;
                this.game.gameCanvas2.direction = "down";
            }
        } else {
            this.game.scoreScreen = new ScoreScreen(this.game);
            this.game.display.setCurrent(this.game.scoreScreen);
        }

    }

    public final void keyPressed(int keyCode) {
        // Before a serve, left and right start camera pans toward the server's side. After a
        // serve, they set the held flags that slide the player's truck.
        switch (this.getGameAction(keyCode)) {
            case Canvas.LEFT:
                if (this.active) {
                    if (!this.fired && !this.facingRight) {
                        this.action = "left";
                        this.turning = true;
                        return;
                    } else if (this.fired) {
                        this.leftKeyHeld = true;
                        return;
                    }
                }
                break;
            case Canvas.RIGHT:
                if (this.active) {
                    // A right pan needs the player to be serving and returning to be clear.
                    if (!this.fired && !this.returning && this.facingRight) {
                        this.action = "right";
                        this.turning = false;
                        return;
                    } else if (this.fired) {
                        this.rightKeyHeld = true;
                        return;
                    }
                }
                break;
            case Canvas.FIRE:
                // A fire press while a pan is running, or while the automatic pan is pending with
                // index 0, does not serve. It snaps the camera to the server's end, setting homeX
                // from the player's truck, and cancels the pan; a later press serves.
                if (this.autoFire && this.randomIndex == 0 || this.action == "right" || this.action == "left") {
                    this.autoFire = false;
                    if (this.facingRight) {
                        this.returning = false;
                        if (this.playerTruck == "up") {
                            this.cameraX = 90;
                            this.homeX = 90;
                        } else if (this.playerTruck == "down") {
                            this.cameraX = 50;
                            this.homeX = 50;
                        } else if (this.playerTruck == "mid") {
                            this.cameraX = 70;
                            this.homeX = 70;
                        }
                    } else {
                        this.returning = true;
                        this.cameraX = -125;
                    }

                    this.action = "";
                    return;
                }

                if (this.action == "left") {
                    this.returning = false;
                    this.action = "";
                    this.cameraX = -125;
                    return;
                }

                if (this.action == "right") {
                    this.returning = true;
                    this.action = "";
                    if (this.playerTruck == "up") {
                        this.cameraX = 90;
                        this.homeX = 90;
                    } else if (this.playerTruck == "down") {
                        this.cameraX = 50;
                        this.homeX = 50;
                    } else if (this.playerTruck == "mid") {
                        this.cameraX = 70;
                        this.homeX = 70;
                    }
                    break;
                }

                // A serve needs fired clear and randomIndex 0. It hides the banner (bannerY -80)
                // and leaves action "fire" for moveStone. It then sets the direction and nose
                // animation of the serving side: the player serves rightward and the opponent
                // leftward.
                if (!this.fired && this.randomIndex == 0) {
                    this.fired = true;
                    this.resetFlag = false;
                    this.action = "fire";
                    this.autoFire = false;
                    this.game.gameCanvas2.bannerY = -80;
                    if (this.facingRight) {
                        this.reverse = false;
                        if (this.playerTruck == "up") {
                            this.upNoseAnim = true;
                        } else if (this.playerTruck == "down") {
                            this.downNoseAnim = true;
                        } else if (this.playerTruck == "mid") {
                            this.midAnim = true;
                        }
                    } else if (!this.facingRight) {
                        this.reverse = true;
                        if (this.truckKind == 1) {
                            this.truck1NoseAnim = true;
                        } else if (this.truckKind == 2) {
                            this.truck2Anim = true;
                        } else if (this.truckKind == 3) {
                            this.truck3NoseAnim = true;
                        }
                    }
                }
                break;
            default:
                // Raw key codes are checked only when the key maps to no left, right or fire game
                // action.
                switch (keyCode) {
                    // These keys leave the game for the submenu, and only when not paused.
                    case Canvas.KEY_STAR:
                    case 21:
                    case -6:
                        if (!this.paused) {
                            this.game.gameCanvas2.menuIndex = 0;
                            this.game.gameCanvas2.scrollOffset = 0;
                            this.game.gameCanvas2.cursorY = 0;
                            this.game.gameCanvas2.scrollEnabled = true;
                            this.game.gameCanvas2.trollyIdle = true;
                            this.game.gameCanvas2.animFrame = 0;
                            this.game.gameCanvas2.direction = "down";
                            this.game.gameCanvas2.state = "submenu";
                            this.game.display.setCurrent(this.game.gameCanvas2);
                            return;
                        }
                        break;
                    // These keys toggle pause.
                    case Canvas.KEY_POUND:
                    case 22:
                    case -7:
                        if (this.paused) {
                            this.paused = false;
                            return;
                        }

                        if (!this.paused) {
                            this.paused = true;
                            return;
                        }
                        break;
                    // The '4', '5' and '6' keys act as left, fire and right.
                    case Canvas.KEY_NUM4:
                    case 102:
                        if (this.active) {
                            if (!this.fired && !this.facingRight) {
                                this.action = "left";
                                this.turning = true;
                                return;
                            }

                            if (this.fired) {
                                this.leftKeyHeld = true;
                                return;
                            }
                        }
                        break;
                    case Canvas.KEY_NUM5:
                    case 103:
                        if (this.autoFire && this.randomIndex == 0 || this.action == "right" || this.action == "left") {
                            this.autoFire = false;
                            if (this.facingRight) {
                                this.returning = false;
                                if (this.playerTruck == "up") {
                                    this.cameraX = 90;
                                    this.homeX = 90;
                                } else if (this.playerTruck == "down") {
                                    this.cameraX = 50;
                                    this.homeX = 50;
                                } else if (this.playerTruck == "mid") {
                                    this.cameraX = 70;
                                    this.homeX = 70;
                                }
                            } else {
                                this.returning = true;
                                this.cameraX = -125;
                            }

                            this.action = "";
                            return;
                        }

                        if (this.action == "left") {
                            this.returning = false;
                            this.action = "";
                            this.cameraX = -125;
                            return;
                        }

                        if (this.action == "right") {
                            this.returning = true;
                            this.action = "";
                            if (this.playerTruck == "up") {
                                this.cameraX = 90;
                                this.homeX = 90;
                            } else if (this.playerTruck == "down") {
                                this.cameraX = 50;
                                this.homeX = 50;
                            } else if (this.playerTruck == "mid") {
                                this.cameraX = 70;
                                this.homeX = 70;
                            }
                            break;
                        }

                        if (!this.fired && this.randomIndex == 0) {
                            this.fired = true;
                            this.resetFlag = false;
                            this.action = "fire";
                            this.autoFire = false;
                            this.game.gameCanvas2.bannerY = -80;
                            if (this.facingRight) {
                                this.reverse = false;
                                if (this.playerTruck == "up") {
                                    this.upNoseAnim = true;
                                } else if (this.playerTruck == "down") {
                                    this.downNoseAnim = true;
                                } else if (this.playerTruck == "mid") {
                                    this.midAnim = true;
                                }
                            } else if (!this.facingRight) {
                                this.reverse = true;
                                if (this.truckKind == 1) {
                                    this.truck1NoseAnim = true;
                                } else if (this.truckKind == 2) {
                                    this.truck2Anim = true;
                                } else if (this.truckKind == 3) {
                                    this.truck3NoseAnim = true;
                                }
                            }
                        }
                        break;
                    case Canvas.KEY_NUM6:
                    case 104:
                        if (this.active) {
                            if (!this.fired && !this.returning && this.facingRight) {
                                this.action = "right";
                                this.turning = false;
                                return;
                            }

                            if (this.fired) {
                                this.rightKeyHeld = true;
                            }
                        }
                        break;
                }
                break;
        }
    }

    /**
     * The held flags are cleared on the release of the game action or of the key code that set
     * them, so the truck stops sliding when the key goes up.
     */
    public final void keyReleased(int keyCode) {
        switch (this.getGameAction(keyCode)) {
            case Canvas.LEFT:
                this.leftKeyHeld = false;
                break;
            case Canvas.RIGHT:
                this.rightKeyHeld = false;
                break;
            case Canvas.FIRE:
                // Releasing fire clears any pending action, including a pan request or a "fire"
                // that paint has not yet used.
                this.action = "";
                break;
            default:
                switch (keyCode) {
                    case Canvas.KEY_NUM4:
                    case 102:
                        this.leftKeyHeld = false;
                        break;
                    case Canvas.KEY_NUM6:
                    case 104:
                        this.rightKeyHeld = false;
                }
        }

    }

    static {
        soundOn = true;
    }
}
