/*
 * Runs a full-screen MIDP game canvas. The constructor loads every image, rotation table, font
 * digit and sound clip, builds the 7x7 board and the bird sprites, reads saved scores and requests
 * an advert. Pointer events go to the menu or advert handlers according to AppState.state, and
 * otherwise to the GameView, which also does the drawing. run() drives that drawing by calling
 * repaint() every 50 ms on whatever thread the caller starts. resetLevel and restartLevel copy a
 * LevelSet stage table into grid and place one bird Sprite per nonzero cell. Shared state lives in
 * package-visible fields that GameView uses, and in the static AppState.
 */
import static javax.microedition.lcdui.game.Sprite.TRANS_NONE;
import static javax.microedition.lcdui.game.Sprite.TRANS_ROT180;
import static javax.microedition.lcdui.game.Sprite.TRANS_ROT270;
import static javax.microedition.lcdui.game.Sprite.TRANS_ROT90;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

/**
 * Implements Runnable only for run(), whose sole job is to keep requesting repaints.
 */
public final class MainCanvas extends Canvas implements Runnable
{
	private MIDlet midlet;
	/**
	 * Four sound clips, indexed by the soundId passed to startSound and stopSound: 0 from col.WAV,
	 * then 1 to 3 from bird2, bird1 and bird0 in that order.
	 */
	private Player[] players;
	GameView scene = null;
	Random random = new Random();

	LevelSet level;

	/**
	 * Fifteen bird slots. resetLevel and restartLevel fill them from slot 0 upward, in row-major
	 * order of the nonzero grid cells, and birdCount records how many were used.
	 */
	Sprite[] birds;
	/**
	 * One sprite per grid cell; resetLevel positions them and restartLevel leaves them where they
	 * are.
	 */
	Sprite[][] cells;

	Image handImage;
	Image splashImage;
	Image aboutText;

	Image[] bgImages;
	Image boxImage;
	Image[] birdImages;
	/**
	 * circleImages, birdBkImages and the mask, nose, tail and wing tables are indexed
	 * [kind][rotation]. Rotation 0 is unrotated, 1 is turned 180 degrees, 2 is turned 90 and 3 is
	 * turned 270.
	 */
	Image[][] circleImages;

	Image levelBgImage;

	Image[] wordImagesA;
	Image[] wordImagesB;
	Image[] wordImagesC;
	Image buttonImage;
	Image[] backImages;
	Image boardImage;
	Image menuButtonImage;
	Image pauseBoardImage;
	Image[] nestImages;
	Image[] playImages;
	Image[] helpImages;
	Image[] optionImages;
	private Image[] aboutusImages;
	Image[] exitImages;
	Image[] highscoreImages;
	Image[] timezoneImages;
	Image[] arcadeImages;
	Image modeImage;
	Image[] menuImages;
	Image boardTitleImage;
	Image panelImage;
	Image watchImage;
	Image watchinImage;
	Image[] retryImages;
	Image levelImage;
	Image highscoreImage;
	Image scoreImage;
	Image[] pauseImages;
	Image[] resetImages;
	Image newHighImage;
	Image[] nextImages;
	Image congraImage;
	Image levelDoneImage;
	Image[] resumeImages;
	Image failedImage;
	Image[] mainMenuImages;
	Image soundOnImage;
	Image[] aboutusTitleImages;
	Image bigButtonImage;
	Image[] leftImages;
	Image crossImage;
	Image[] rightImages;
	Image achiImage;
	Image[] cloudImages;
	Image playedTimeImage;
	Image[] fontImages;
	Image thlevelImage;
	Image[] whiteFontImages;
	/**
	 * Rows 0 to 2 each hold ten shrinking copies of one digit picture; row 3 holds only the
	 * unscaled go picture, in column 0.
	 */
	Image countdownImages[][];
	Image[][] maskImages;
	Image[][] noseImages;
	Image[][] tailImages;
	Image[][] wingImages;

	Image[][] maskImagesB;
	Image[][] noseImagesB;
	Image[][] tailImagesB;
	Image[][] wingImagesB;

	Image[][] birdBkImages;
	Image[][] maskImagesC;
	Image[][] noseImagesC;
	Image[][] tailImagesC;
	Image[][] wingImagesC;
	Image helpImage;
	Image aboutTextBig;

	int menuSelection = 0;
	public int playFlag;
	public int storeFlag;
	public int optionsFlag;
	public int aboutFlag;
	public int exitFlag;
	int canvasWidth;
	int canvasHeight;
	int frameIndex;
	int moveDir;

	int animAngle;
	int animPhase;
	int animStep;
	int animFrames;
	
	float touchX;
	float touchY;
	float downX;
	float downY;

	int gridRows;
	int gridCols;
	int birdCount;
	public int worldIndex = 0;

	public int starCount;

	public int timeLimit;

	private Wave particles[];
	Wave trail;
	/**
	 * Sixty stored scores, copied from the SaveStore by index in loadRecords.
	 */
	int highScores[] = new int[60];
	boolean slideRight;
	boolean slideLeft;
	boolean slideUp;
	boolean slideDown;
	public boolean newRecord;
	public boolean rippleActive;
	public boolean moved;
	public float targetY;
	public float targetX;
	public int hits;
	public int targetHits;
	public int livesLeft;
	public int lastPieceIndex;
	public int selectedPiece;

	/**
	 * Current board, indexed row then column. Zero is an empty cell, and any other value makes the
	 * placement loops put a bird there.
	 */
	public int[][] grid = new int[7][7];
	/**
	 * One random angle per bird slot, rerolled by resetLevel and restartLevel.
	 */
	private int angles[] = new int[15];
	public float trailX[] = new float[5];
	public float trailY[] = new float[5];
	public int gameMode;
	public int score;
	public  int bgFrame;
	public int levelIndex;
	public int savedLevel;
	int firstRow = 0;
	int firstCol = 0;
	/**
	 * Counts the cells scanned before and including the first occupied one. restartLevel adds to
	 * it on every call and nothing here sets it back to zero.
	 */
	int stepCount = 0;
	SaveStore recordStore;
	/**
	 * Six hexadecimal digits of the current time, appended to each advert request so repeated
	 * requests differ.
	 */
	private String cacheBuster;

	
	/**
	 * Text inserted straight after the scheme when fetchAd builds the request URL.
	 */
	private String zone = "100";

	
	private String adImageUrl;

	
	private String adLinkUrl;

	
	Image adImage;

	
	Image adFallbackImage;

	
	private String adRequestUrl;

	
	Image downloadAdImage;

	
	Image skipAdImage;

	
	Image exitAdImage;
	/**
	 * Canvas size captured after full-screen mode is set; the advert hit areas are measured
	 * against it.
	 */
	private int fullWidth;
	private int fullHeight;


	/**
	 * Full-screen mode is set before the size is read, so both width fields hold full-screen
	 * dimensions. Images load before sounds. If creating any player throws, the constructor
	 * returns early and the remaining players entries stay null, while the images and board that
	 * were already built stay in place.
	 */
	public MainCanvas(MIDlet midlet)
	{
		this.midlet = midlet;
		setFullScreenMode(true);
		fullWidth = canvasWidth = getWidth();
		fullHeight = canvasHeight = getHeight();
		AppState.state = 0;
		try {
			loadImages();
			loadFontImages();


			players = new Player[4];
			players[0] = Manager.createPlayer(getClass().
					getResourceAsStream("/col.WAV"),"audio/x-wav");
			players[1] = Manager.createPlayer(getClass().
					getResourceAsStream("/bird2.wav"),"audio/x-wav");
			players[2] = Manager.createPlayer(getClass().
					getResourceAsStream("/bird1.wav"),"audio/x-wav");
			players[3] = Manager.createPlayer(getClass().
					getResourceAsStream("/bird0.wav"),"audio/x-wav");


		} catch (Exception e) {
			return;
		}
	}
	/**
	 * Order matters here. scene must exist before resetLevel calls its toScreenX and toScreenY;
	 * boxImage must be loaded before resetLevel reads its size; birds and cells must be allocated
	 * before resetLevel initializes them. Any exception stops loading at that point and is
	 * swallowed, so every field not yet reached stays null. A missing resource does not throw
	 * here, because loadImage returns null instead.
	 */
	private void loadImages() {
		try{
			scene = new GameView(this);
			
			handImage = loadImage("mano.png");
			bgImages = new Image[4];
			bgImages[0] = loadImage("bg.jpg");
			bgImages[1] = loadImage("2.jpg");
			bgImages[2] = loadImage("3.jpg");
			bgImages[3] = loadImage("4.jpg");

			boxImage = loadImage("box.jpg");
			birdImages = new Image[3];
			circleImages = new Image[3][4];
			birdBkImages = new Image[3][4];

			birdImages[0] = loadImage("bird0.png");
			birdImages[1] = loadImage("bird1.png");
			birdImages[2] = loadImage("bird2.png");

			circleImages[0][0] = loadImage("circle0.png");
			// Columns 0 to 3 of each of these tables hold the same picture at four rotations.
			circleImages[0][1] = flipImage(circleImages[0][0], 
					TRANS_ROT180);
			circleImages[0][2] = flipImage(circleImages[0][0], 
					TRANS_ROT90);
			circleImages[0][3] = flipImage(circleImages[0][0], 
					TRANS_ROT270);
			circleImages[1][0] = loadImage("circle1.png");
			circleImages[1][1] = flipImage(circleImages[1][0], 
					TRANS_ROT180);
			circleImages[1][2] = flipImage(circleImages[1][0], 
					TRANS_ROT90);
			circleImages[1][3] = flipImage(circleImages[1][0], 
					TRANS_ROT270);
			circleImages[2][0] = loadImage("circle2.png");
			circleImages[2][1] = flipImage(circleImages[2][0], 
					TRANS_ROT180);
			circleImages[2][2] = flipImage(circleImages[2][0], 
					TRANS_ROT90);
			circleImages[2][3] = flipImage(circleImages[2][0], 
					TRANS_ROT270);

			birdBkImages[0][0] = loadImage("birdbk0.png");
			birdBkImages[0][1] = flipImage(birdBkImages[0][0], 
					TRANS_ROT180);
			birdBkImages[0][2] = flipImage(birdBkImages[0][0], 
					TRANS_ROT90);
			birdBkImages[0][3] = flipImage(birdBkImages[0][0], 
					TRANS_ROT270);

			birdBkImages[1][0] = loadImage("birdbk1.png");
			birdBkImages[1][1] = flipImage(birdBkImages[1][0], 
					TRANS_ROT180);
			birdBkImages[1][2] = flipImage(birdBkImages[1][0], 
					TRANS_ROT90);
			birdBkImages[1][3] = flipImage(birdBkImages[1][0], 
					TRANS_ROT270);

			birdBkImages[2][0] = loadImage("birdbk2.png");
			birdBkImages[2][1] = flipImage(birdBkImages[2][0], 
					TRANS_ROT180);
			birdBkImages[2][2] = flipImage(birdBkImages[2][0], 
					TRANS_ROT90);
			birdBkImages[2][3] = flipImage(birdBkImages[2][0], 
					TRANS_ROT270);
			// The right arrows are the left arrow pictures turned 180 degrees, not separate
			// resources.
			leftImages = new Image[2];
			leftImages[0] = loadImage("left0.png");
			leftImages[1] = loadImage("left1.png");
			rightImages =  new Image[2];
			rightImages[0] = flipImage(leftImages[0], 
					TRANS_ROT180);
			rightImages[1] = flipImage(leftImages[1], 
					TRANS_ROT180);


			achiImage = loadImage("achi.png");
			playedTimeImage = loadImage("playedtime.png");
			loadImage("retry.png");
			splashImage = loadImage("splash.jpg");
			wordImagesA = new Image[5];
			wordImagesB = new Image[5];
			wordImagesC = new Image[5];
			loadImage("w0.png");

			// Three word sets of five pictures each: w0 to w4, w10 to w14 and w20 to w24.
			for (int i = 0; i < 5; i++)
			{
				wordImagesA[i] = loadImage("w" + i + ".png");
				wordImagesB[i] = loadImage("w1" + i + ".png");
				wordImagesC[i] = loadImage("w2" + i + ".png");
			}
			levelBgImage = loadImage("levelbg.png");
			nestImages = new Image[2];
			nestImages[0] = loadImage("nest0.png");
			nestImages[1] = loadImage("nest1.png");
			buttonImage = loadImage("button.png");
			backImages = new Image[2];
			backImages[0] = loadImage("back0.png");
			backImages[1] = loadImage("back1.png");
			boardImage = loadImage("board.png");
			menuButtonImage = loadImage("menubutton.png");
			playImages = new Image[2];
			playImages[0] =  loadImage("play0.png");
			playImages[1] =  loadImage("play1.png");
			optionImages = new Image[2];
			optionImages[0] =  loadImage("option0.png");
			optionImages[1] =  loadImage("option1.png");


			highscoreImages = new Image[2];
			highscoreImages[0] =  loadImage("highscore0.png");
			highscoreImages[1] =  loadImage("highscore1.png");
			helpImages = new Image[2];
			helpImages[0] =  loadImage("help0.png");
			helpImages[1] =  loadImage("help1.png");
			aboutusImages = new Image[2];
			aboutusImages[0] =  loadImage("aboutus0.png");
			aboutusImages[1] =  loadImage("aboutus1.png");
			exitImages = new Image[2];
			exitImages[0] =  loadImage("exit0.png");
			exitImages[1] =  loadImage("exit1.png");
			aboutText =  loadImage("aboutus_text.png");
			timezoneImages = new Image[2];
			timezoneImages[0] =  loadImage("timezone0.png");
			timezoneImages[1] =  loadImage("timezone1.png");
			arcadeImages = new Image[2];
			arcadeImages[0] =  loadImage("arcade0.png");
			arcadeImages[1] =  loadImage("arcade1.png");
			modeImage =  loadImage("mode.png");
			menuImages = new Image[2];
			menuImages[0] =  loadImage("menu2.png");
			menuImages[1] =  loadImage("menu22.png");
			boardTitleImage = loadImage("board2.png");

			panelImage =  loadImage("panel.png");

			watchImage = loadImage("watch.png");
			watchinImage = loadImage("watchin.png");
			retryImages = new Image[2];
			retryImages[0] =  loadImage("retry0.png");
			retryImages[1] =  loadImage("retry1.png");
			resetImages = new Image[2];
			resetImages[0] =  loadImage("reset0.png");
			resetImages[1] =  loadImage("reset1.png");
			levelImage = loadImage("level.png");
			highscoreImage = loadImage("highscore.png");
			scoreImage = loadImage("score.png");
			pauseImages = new Image[2];
			pauseImages[0] =  loadImage("pause0.png");
			pauseImages[1] =  loadImage("pause1.png");

			levelDoneImage = loadImage("leveldone.png");
			failedImage = loadImage("failed.png");
			loadImage("paper.png");
			nextImages = new Image[2];
			nextImages[0] =  loadImage("next0.png");
			nextImages[1] =  loadImage("next1.png");
			pauseBoardImage = loadImage("pauseboard.png");
			resumeImages = new Image[2];
			resumeImages[0] =  loadImage("resume0.png");
			resumeImages[1] =  loadImage("resume1.png");
			mainMenuImages = new Image[2];
			mainMenuImages[0] =  loadImage("menu0.png");
			mainMenuImages[1] =  loadImage("menu1.png");
			soundOnImage = loadImage("soundon.png");
			bigButtonImage =  loadImage("bigbu.png");
			crossImage =  loadImage("cross.png");
			countdownImages = new Image[4][10];
			// Column i is scaled to 1 - 0.06i of the width and 1 - 0.05i of the height. Column 0
			// is therefore full size, and column 9 is about 46 percent wide and 55 percent high,
			// with pixel sizes truncated toward zero.
			for (int i = 0; i < 10; i++)
			{
				countdownImages[0][0] = loadImage("01.png");
				countdownImages[0][i] = scaleImage(countdownImages[0][0],1.0f - i*0.06f 
						,1.0f - i*0.05f);
				countdownImages[1][0] = loadImage("02.png");
				countdownImages[1][i] = scaleImage(countdownImages[1][0],1.0f - i*0.06f 
						,1.0f - i*0.05f);
				countdownImages[2][0] = loadImage("03.png");
				countdownImages[2][i] = scaleImage(countdownImages[2][0],1.0f - i*0.06f 
						,1.0f - i*0.05f);
			}
			countdownImages[3][0] =  loadImage("go.png");
			aboutTextBig = loadImage("aboutus_text.png");
			helpImage = loadImage("help.png");
			aboutusTitleImages = new Image[2];
			aboutusTitleImages[0] =  loadImage("aboutus0.png");
			aboutusTitleImages[1] =  loadImage("aboutus1.png");

			thlevelImage = loadImage("thlevel.png");
			newHighImage =  loadImage("newhigh.png");
			congraImage = loadImage("congra.png");
			cloudImages = new Image[4];
			for (int i = 0; i < 4; i++)
			{
				cloudImages[i] = loadImage("cloud" + i + ".png");
			}
			maskImages = new Image[6][4];
			maskImagesB = new Image[6][4];
			maskImagesC = new Image[6][4];
			noseImages = new Image[3][4];
			noseImagesB = new Image[3][4];
			noseImagesC = new Image[3][4];
			tailImages = new Image[9][4];
			tailImagesB = new Image[9][4];
			tailImagesC = new Image[9][4];
			wingImages = new Image[8][4];
			wingImagesB = new Image[8][4];
			wingImagesC = new Image[8][4];
			
			// One pass covers all eight tail and wing kinds per set, while the i < 6 and i < 3
			// guards limit masks to six kinds and noses to three. The three mask sets and the
			// three nose sets load the same files. Tail and wing sets A, B and C load files
			// prefixed 0, 1 and 2.
			for (int i = 0; i < 8; i++)
			{
				if (i < 6)
				{
					maskImages[i][0] = loadImage("mask" + i + ".png");
					maskImages[i][1] = flipImage(maskImages[i][0], 
							TRANS_ROT180);
					maskImages[i][2] = flipImage(maskImages[i][0], 
							TRANS_ROT90);
					maskImages[i][3] = flipImage(maskImages[i][0], 
							TRANS_ROT270);
					maskImagesB[i][0] = loadImage("mask" + i + ".png");
					maskImagesB[i][1] = flipImage(maskImagesB[i][0], 
							TRANS_ROT180);
					maskImagesB[i][2] = flipImage(maskImagesB[i][0], 
							TRANS_ROT90);
					maskImagesB[i][3] = flipImage(maskImagesB[i][0], 
							TRANS_ROT270);
					maskImagesC[i][0] = loadImage("mask" + i + ".png");
					maskImagesC[i][1] = flipImage(maskImagesC[i][0], 
							TRANS_ROT180);
					maskImagesC[i][2] = flipImage(maskImagesC[i][0], 
							TRANS_ROT90);
					maskImagesC[i][3] = flipImage(maskImagesC[i][0], 
							TRANS_ROT270);
				}
				if (i < 3)
				{
					noseImages[i][0] = loadImage("nose" + i + ".png");
					noseImages[i][1] = flipImage(noseImages[i][0], 
							TRANS_ROT180);
					noseImages[i][2] = flipImage(noseImages[i][0], 
							TRANS_ROT90);
					noseImages[i][3] = flipImage(noseImages[i][0], 
							TRANS_ROT270);
					noseImagesB[i][0] = loadImage("nose" + i + ".png");
					noseImagesB[i][1] = flipImage(noseImagesB[i][0], 
							TRANS_ROT180);
					noseImagesB[i][2] = flipImage(noseImagesB[i][0], 
							TRANS_ROT90);
					noseImagesB[i][3] = flipImage(noseImagesB[i][0], 
							TRANS_ROT270);
					noseImagesC[i][0] = loadImage("nose" + i + ".png");
					noseImagesC[i][1] = flipImage(noseImagesC[i][0], 
							TRANS_ROT180);
					noseImagesC[i][2] = flipImage(noseImagesC[i][0], 
							TRANS_ROT90);
					noseImagesC[i][3] = flipImage(noseImagesC[i][0], 
							TRANS_ROT270);
				}
				tailImages[i][0] = loadImage("tail0" + i + ".png");
				tailImages[i][1] = flipImage(tailImages[i][0], 
						TRANS_ROT180);
				tailImages[i][2] = flipImage(tailImages[i][0], 
						TRANS_ROT90);
				tailImages[i][3] = flipImage(tailImages[i][0], 
						TRANS_ROT270);
				tailImagesB[i][0] = loadImage("tail1" + i +  ".png");
				tailImagesB[i][1] = flipImage(tailImagesB[i][0], 
						TRANS_ROT180);
				tailImagesB[i][2] = flipImage(tailImagesB[i][0], 
						TRANS_ROT90);
				tailImagesB[i][3] = flipImage(tailImagesB[i][0], 
						TRANS_ROT270);
				tailImagesC[i][0] = loadImage("tail2" + i +  ".png");
				tailImagesC[i][1] = flipImage(tailImagesC[i][0], 
						TRANS_ROT180);
				tailImagesC[i][2] = flipImage(tailImagesC[i][0], 
						TRANS_ROT90);
				tailImagesC[i][3] = flipImage(tailImagesC[i][0], 
						TRANS_ROT270);
				wingImages[i][0] = loadImage("wing0" + i +  ".png");
				wingImages[i][1] = flipImage(wingImages[i][0], 
						TRANS_ROT180);
				wingImages[i][2] = flipImage(wingImages[i][0], 
						TRANS_ROT90);
				wingImages[i][3] = flipImage(wingImages[i][0], 
						TRANS_ROT270);
				wingImagesB[i][0] = loadImage("wing1" + i +  ".png");
				wingImagesB[i][1] = flipImage(wingImagesB[i][0], 
						TRANS_ROT180);
				wingImagesB[i][2] = flipImage(wingImagesB[i][0], 
						TRANS_ROT90);
				wingImagesB[i][3] = flipImage(wingImagesB[i][0], 
						TRANS_ROT270);
				wingImagesC[i][0] = loadImage("wing2" + i +  ".png");
				wingImagesC[i][1] = flipImage(wingImagesC[i][0], 
						TRANS_ROT180);
				wingImagesC[i][2] = flipImage(wingImagesC[i][0], 
						TRANS_ROT90);
				wingImagesC[i][3] = flipImage(wingImagesC[i][0], 
						TRANS_ROT270);
			}
			// Row 8 of each tail table is filled here from tail004, tail104 and tail204, after the
			// loop has filled rows 0 to 7.
			tailImages[8][0] = loadImage("tail004.png");
			tailImages[8][1] = flipImage(tailImages[8][0], 
					TRANS_ROT180);
			tailImages[8][2] = flipImage(tailImages[8][0], 
					TRANS_ROT90);
			tailImages[8][3] = flipImage(tailImages[8][0], 
					TRANS_ROT270);
			tailImagesB[8][0] = loadImage("tail104.png");
			tailImagesB[8][1] = flipImage(tailImagesB[8][0], 
					TRANS_ROT180);
			tailImagesB[8][2] = flipImage(tailImagesB[8][0], 
					TRANS_ROT90);
			tailImagesB[8][3] = flipImage(tailImagesB[8][0], 
					TRANS_ROT270);
			tailImagesC[8][0] = loadImage("tail204.png");
			tailImagesC[8][1] = flipImage(tailImagesC[8][0], 
					TRANS_ROT180);
			tailImagesC[8][2] = flipImage(tailImagesC[8][0], 
					TRANS_ROT90);
			tailImagesC[8][3] = flipImage(tailImagesC[8][0], 
					TRANS_ROT270);
			particles = new Wave[500];
			for (int i = 0; i < particles.length; i++)
			{
				particles[i] = new Wave();
			}
			level = new LevelSet();
			birds = new Sprite[15];
			for (int i = 0; i < birds.length; i++)
			{
				birds[i] = new Sprite();
			}
			cells = new Sprite[7][7];
			for (int i = 0; i < 7; i++)
			{
				for (int j = 0; j < 7; j++)
				{
					cells[i][j] = new Sprite();
				}
			}
			trail = new Wave();
			resetLevel();
			particles = new Wave[500];
			for (int i = 0; i < particles.length; i++)
			{
				particles[i] = new Wave();
			}
			// The advert is requested synchronously during construction, so start-up waits for the
			// network. Failures are swallowed inside fetchAd.
			fetchAd();
			AppState.state = 0;
			downloadAdImage = loadImage("downloadAD.png");
			skipAdImage = loadImage("skipAD.png");
			adFallbackImage = loadImage("add0.jpg");
			exitAdImage = loadImage("ExitAD.png");
			// Saved scores are read last, after every drawing resource and the board exist.
			recordStore = new SaveStore();
			loadRecords();
		}catch(Exception e){
		}
	}
	/**
	 * Each strip is cut into ten equal-width digit cells from left to right. With a 200-pixel
	 * strip, digit 3 starts at x = 60 and is 20 pixels wide. Integer division drops any leftover
	 * columns at the right edge. If a strip fails to load, the null image throws here, and the
	 * constructor's catch returns before any sound is created.
	 */
	private void loadFontImages(){
		fontImages = new Image[10];
		whiteFontImages = new Image[10];
		Image imgFontStrip = loadImage("fontstrip.png");
		for (int i = 0; i < fontImages.length; i++)
		{
			fontImages[i] = Image.createImage(
					imgFontStrip, i * imgFontStrip.getWidth()
					/ fontImages.length, 0, imgFontStrip
					.getWidth()
					/ fontImages.length, imgFontStrip
					.getHeight(),
					TRANS_NONE);
		}
		Image imgFontWhite = loadImage("fontwhite.png");
		for (int i = 0; i < whiteFontImages.length; i++)
		{
			whiteFontImages[i] = Image.createImage(
					imgFontWhite, i * imgFontWhite.getWidth()
					/ whiteFontImages.length, 0, imgFontWhite
					.getWidth()
					/ whiteFontImages.length, imgFontWhite
					.getHeight(),
					TRANS_NONE);
		}
	}
	/**
	 * Presses are type 0. In state 1 only the menu handler sees them. In states 16 and 17 the
	 * advert handler is called and the event then still reaches scene. Every other state goes
	 * straight to scene.
	 */
	public final void pointerPressed(int x, int y)
	{
		if (AppState.state == 1)
		{
			handleMenuPointer(0, x, y);
			return;
		}
		if (AppState.state == 16 || AppState.state == 17){
			 
			handleAdPointer(0, x, y);
		}
		scene.handlePointer(0, x, y);

	}

	/**
	 * Drags are type 1 and always go to scene, in every state including the menu.
	 */
	protected final void pointerDragged(int x, int y)
	{
		scene.handlePointer(1, x, y);

	}

	/**
	 * Releases are type 2 and follow the same routing as presses; handleAdPointer acts only on
	 * this type.
	 */
	public final void pointerReleased(int x, int y)
	{
		if (AppState.state == 1)
		{
			handleMenuPointer(2, x, y);
			return;
		}
		
			if (AppState.state == 16 || AppState.state == 17){
				handleAdPointer(2, x, y);

			}
		scene.handlePointer(2, x, y);

	}

	/**
	 * Key releases are ignored; control comes through the pointer callbacks.
	 */
	protected final void keyReleased(int c)
	{

	}

	/**
	 * Every state clears the whole canvas to black, then scene draws on top once it has been
	 * created.
	 */
	public final void paint(Graphics g)
	{
		if (AppState.state == 5||
				AppState.state == 8||
				AppState.state == 14||
			AppState.state == 7) 
			g.setColor(0,0,0); 
		else g.setColor(0,0,0);
		g.fillRect(0, 0, getWidth(), getHeight() );
		 
		if (scene != null)
		{
			scene.paint(g);
		}
	}

	/**
	 * Never returns. It sleeps 50 ms and then requests a repaint, giving about 20 paint requests a
	 * second; an interrupt only cuts a sleep short.
	 */
	public final void run()
	{
		while (true)
		{
			try
			{
				Thread.sleep(50);
				repaint();
			}
			catch (java.lang.InterruptedException ie)
			{
			}
		}
	}

	/**
	 * Plays clip soundId only while AppState.soundOn is set. An index outside 0 to 3, or a null
	 * player, throws inside the try and is ignored.
	 */
	public final void startSound(int soundId)
	{
		try {
			if (AppState.soundOn) {
				players[soundId].start();
			}
		} catch (Exception e) {
		}
	}


	/**
	 * Stops the clip whatever the sound setting is; errors are ignored in the same way.
	 */
	public final void stopSound(int soundId) {
		try {
			players[soundId].stop();
		} catch (Exception e) {
		}
	}

	/**
	 * Resolves the name from the JAR root by prefixing a slash. On failure it prints the name and
	 * returns null, so callers get null rather than an exception.
	 */
	private static Image loadImage(String imageFileName)
	{
		try
		{
			return Image.createImage("/" + imageFileName);
		}
		catch (Exception e)
		{
			System.out.println(" Imges     "+imageFileName);			
		}
		return null;
	}
	/**
	 * Applies a Sprite transform to the whole image. A null source or any other failure gives
	 * null.
	 */
	private static Image flipImage(Image srcImg, int transform)
	{
		try
		{
			return Image.createImage(srcImg, 0, 0,
					srcImg.getWidth(), srcImg.getHeight(), transform);
		}
		catch (Exception e)
		{
			return null;
		}
	}
	/**
	 * Buttons sit in a staggered column. Row i is i * (button height + 5) pixels below
	 * toScreenY(0.595), with even rows at toScreenX(-0.1) and odd rows at toScreenX(0.1); with a
	 * 40-pixel button, row 2 is 90 pixels lower. A press stores the last matching row as
	 * menuSelection i + 1 and raises at most one flag. Always returns true.
	 */
	private boolean handleMenuPointer(int type, int x, int y)
	{
		if (type == 0)
		{
			menuSelection = 0;
			playFlag = 0;
			aboutFlag = 0;
			optionsFlag = 0;
			exitFlag = 0;
			storeFlag = 0;
			for (int i = 0; i < 5; i++)
			{
				if (i == 1 || i == 3 || i == 5)
				{
					if (GameView.hitTest(scene.toScreenX(0.1f), scene.toScreenY(0.595f)
							+ i * (menuButtonImage.getHeight() + 5),
							menuButtonImage.getWidth() / 2,
							menuButtonImage.getHeight() / 2,
							x, y, 5))
					{
						menuSelection = i + 1;
					}
				}
				else
				{
					if (GameView.hitTest(scene.toScreenX(-0.1f), scene.toScreenY(0.595f)
							+ i * (menuButtonImage.getHeight() + 5),
							menuButtonImage.getWidth() / 2,
							menuButtonImage.getHeight() / 2,
							x, y, 5))
					{
						menuSelection = i + 1;
					}
				}
			}
			if (menuSelection == 1)
			{
				playFlag = 1;
			}
			else if (menuSelection == 2)
			{
				storeFlag = 1;
			}
			else if (menuSelection == 3)
			{
				optionsFlag = 1;
			}
			else if (menuSelection == 4)
			{
				aboutFlag = 1;

			}
			else if (menuSelection == 5)
			{
				exitFlag = 1;
			}


		}
		// On release only the side of the stagger matters. An odd-side hit checks storeFlag and
		// aboutFlag; an even-side hit checks play, options and exit. Pressing row 0 and releasing
		// on row 2 therefore still starts play.
		if (type == 2)
		{
			for (int i = 0; i < 6; i++)
			{
				if (i == 1 || i == 3 || i == 5)
				{
					if (GameView.hitTest(scene.toScreenX(0.1f), scene.toScreenY(0.595f)
							+ i * (menuButtonImage.getHeight() + 5),
							menuButtonImage.getWidth() / 2,
							menuButtonImage.getHeight() / 2,
							x, y, 5))
					{
						if (storeFlag == 1)
						{ 
							openUrl("http://store.ovi.com/publisher/Sample%20Studio/");
						}
						if (aboutFlag == 1)
						{
							AppState.state = 5;
						}
					}
				}
				else
				{
					if (GameView.hitTest(scene.toScreenX(-0.1f), scene.toScreenY(0.595f)
							+ i * (menuButtonImage.getHeight() + 5),
							menuButtonImage.getWidth() / 2,
							menuButtonImage.getHeight() / 2,
							x, y, 5))
					{
						if (playFlag == 1)
						{
							AppState.state = 6;
						}
						else if (optionsFlag == 1)
						{
							AppState.state = 9;
						}
						else if (exitFlag == 1)
						{ 
							// For exit, a fresh advert is fetched before switching to state 17,
							// where the skip area of handleAdPointer closes the MIDlet.
							fetchAd();
							AppState.state = 17;
						}
					}
				}
			}
			// Flags are cleared after every release, hit or miss, so each action needs a new
			// press.
			menuSelection = 0;
			playFlag = 0;
			aboutFlag = 0;
			optionsFlag = 0;
			exitFlag = 0;
			storeFlag = 0;
		}
		return true;
	}
	/**
	 * Builds the starting board from stage1. It resets counters, lives, the timer and flags,
	 * rerolls the angles, lays out the 49 cell sprites and places the birds, then calls
	 * loadLevelGrid. That last call overwrites grid with the stage for levelIndex, while the birds
	 * keep the stage1 positions. For a levelIndex outside 1 to 30, grid stays as stage1.
	 */
	private void resetLevel()
	{
		int idx = 0;
		gridRows = 7;
		gridCols = 7;
		lastPieceIndex = -1;
		targetHits = 0;
		targetY = -1;
		targetX = -1;
		bgFrame = 0;
		timeLimit = 60;
		livesLeft = 3;

		worldIndex = 0;
		selectedPiece = -1;
		
		 
		// The board starts one box width to the right of the base x.
		level.originX = boxImage.getWidth();
		level.originY = 0;
		for (int i = 0; i < 15; i++)
		{
			// nextInt() may be negative, and Java's % keeps the sign, so the remainder ranges from
			// -4 to 4. Remainders 0, 1 and 2 give 90, 180 and 270; every other remainder ends with
			// 0.
			switch (random.nextInt() % 5)
			{
			case 0:
				angles[i] = 90;
				break;
			case 1:
				angles[i] = 180;
				break;
			case 2:
				angles[i] = 270;
				break;  
			case 3:
				angles[i] = 360;
			default:
				angles[i] = 0;
			}
		}
		for (int i = 0; i < gridRows; i++)
		{
			for (int j = 0; j < gridCols; j++)
			{
				grid[i][j] = level.stage1[i][j];
				// Cell centres are x = toScreenX(-1) + originX + box width / 2 + column * box
				// width and y = toScreenY(0.9) + box height / 2 + row * box height. With a 40 by
				// 40 box, cell (1, 2) sits 140 pixels right of toScreenX(-1) (40 + 20 + 80) and 60
				// pixels below toScreenY(0.9).
				cells[i][j].init(
						scene.toScreenX(-1.00f) + level.originX
						+ boxImage.getWidth() / 2
						+ j * boxImage.getWidth(), scene.toScreenY(0.9f)
						+ boxImage.getHeight() / 2 + i * boxImage.getHeight(),
						0, 0, true);
			}
		}
		for (int i = 0; i < gridRows; i++)
		{
			for (int j = 0; j < gridCols; j++)
			{
				if (grid[i][j] != 0)
				{
					// Each bird takes the next slot at the same centre as its cell, with a random
					// variant from 0 to 3.
					birds[idx].init(
							scene.toScreenX(-1.0f) + level.originX
							+ boxImage.getWidth() / 2
							+ j * boxImage.getWidth(), scene.toScreenY(0.9f)
							+ boxImage.getHeight() / 2 + i
							* boxImage.getHeight(), 0, 0, false);
					birds[idx].variant = Math.abs(random.
							nextInt(4));
					idx++;
				}
			}
		}
		score = 0;
		hits = 0;
		playFlag = 0;
		storeFlag = 0;
		optionsFlag = 0;
		aboutFlag = 0;
		gameMode = 1;
		birdCount = idx;
		rippleActive = false;
		newRecord = false;
		slideDown = false;
		slideUp = false;
		slideLeft = false;
		slideRight = false;
		loadLevelGrid();
	}
	/**
	 * Copies stage table levelIndex (1 to 30) from LevelSet into grid over gridRows by gridCols.
	 * Any other levelIndex matches no case and leaves grid as it was.
	 */
	private void loadLevelGrid()
	{
		for (int i = 0; i < gridRows; i++)
		{
			for (int j = 0; j < gridCols; j++)
			{
				switch (levelIndex)
				{
				case 1:
					grid[i][j] = level.stage1[i][j];
					break;
				case 2:
					grid[i][j] = level.stage2[i][j];
					break;
				case 3:
					grid[i][j] = level.stage3[i][j];
					break;
				case 4:
					grid[i][j] = level.stage4[i][j];
					break;
				case 5:
					grid[i][j] = level.stage5[i][j];
					break;
				case 6:
					grid[i][j] = level.stage6[i][j];
					break;
				case 7:
					grid[i][j] = level.stage7[i][j];
					break;
				case 8:
					grid[i][j] = level.stage8[i][j];
					break;
				case 9:
					grid[i][j] = level.stage9[i][j];
					break;
				case 10:
					grid[i][j] = level.stage10[i][j];
					break;
				case 11:
					grid[i][j] = level.stage11[i][j];
					break;
				case 12:
					grid[i][j] = level.stage12[i][j];
					break;
				case 13:
					grid[i][j] = level.stage13[i][j];
					break;
				case 14:
					grid[i][j] = level.stage14[i][j];
					break;
				case 15:
					grid[i][j] = level.stage15[i][j];
					break;
				case 16:
					grid[i][j] = level.stage16[i][j];
					break;
				case 17:
					grid[i][j] = level.stage17[i][j];
					break;
				case 18:
					grid[i][j] = level.stage18[i][j];
					break;
				case 19:
					grid[i][j] = level.stage19[i][j];
					break;
				case 20:
					grid[i][j] = level.stage20[i][j];
					break;
				case 21:
					grid[i][j] = level.stage21[i][j];
					break;
				case 22:
					grid[i][j] = level.stage22[i][j];
					break;
				case 23:
					grid[i][j] = level.stage23[i][j];
					break;
				case 24:
					grid[i][j] = level.stage24[i][j];
					break;
				case 25:
					grid[i][j] = level.stage25[i][j];
					break;
				case 26:
					grid[i][j] = level.stage26[i][j];
					break;
				case 27:
					grid[i][j] = level.stage27[i][j];
					break;
				case 28:
					grid[i][j] = level.stage28[i][j];
					break;
				case 29:
					grid[i][j] = level.stage29[i][j];
					break;
				case 30:
					grid[i][j] = level.stage30[i][j];
					break;
				}
			}
		}
	}
	/**
	 * Rebuilds the board for another attempt. Mode 1 reloads the levelIndex stage, mode 2 reloads
	 * the savedStage table chosen by savedLevel, and any other mode keeps grid as it is. Birds are
	 * then placed again from grid, and score, hits, lives and selection state are reset. Unlike
	 * resetLevel, it advances bgFrame, sets scene.dragTicks to 10 and does not move the cell
	 * sprites.
	 */
	public final void restartLevel()
	{
		int idx = 0;
		scene.dragTicks = 10;  
		score = 0;
		bgFrame = bgFrame + 1;

		for (int i = 0; i < 15; i++)
		{
			switch (random.nextInt() % 5)
			{
			case 0:
				angles[i] = 90;
				break;
			case 1:
				angles[i] = 180;
				break;
			case 2:
				angles[i] = 270;
				break;
			case 3:
				angles[i] = 360;
			default:
				angles[i] = 0;
			}
		}
		// The four animation counters are kept only in mode 2 while animFrames is not 60. In any
		// other mode, or once animFrames reaches 60, all four restart from 0.
		if (gameMode != 2 || animFrames == 60)
		{ 
			animStep = 0;
			animFrames = 0;
			animAngle = 0;
			animPhase = 0; 
		}
		if (gameMode == 1)
		{
			loadLevelGrid();
		}
		if (gameMode == 2)
		{
			for (int i = 0; i < gridRows; i++)
			{
				for (int j = 0; j < gridCols; j++)
				{
					switch (savedLevel)
					{
					case 1:
						grid[i][j] = level.savedStage1[i][j];
						break;
					case 2:
						grid[i][j] = level.savedStage2[i][j];
						break;
					case 3:
						grid[i][j] = level.savedStage3[i][j];
						break;
					case 4:
						grid[i][j] = level.savedStage4[i][j];
						break;
					case 5:
						grid[i][j] = level.savedStage5[i][j];
						break;
					case 6:
						grid[i][j] = level.savedStage6[i][j];
						break;
					case 7:
						grid[i][j] = level.savedStage7[i][j];
						break;
					case 8:
						grid[i][j] = level.savedStage8[i][j];
						break;
					case 9:
						grid[i][j] = level.savedStage9[i][j];
						break;
					case 10:
						grid[i][j] = level.savedStage10[i][j];
						break;
					case 11:
						grid[i][j] = level.savedStage11[i][j];
						break;
					case 12:
						grid[i][j] = level.savedStage12[i][j];
						break;
					case 13:
						grid[i][j] = level.savedStage13[i][j];
						break;
					case 14:
						grid[i][j] = level.savedStage14[i][j];
						break;
					case 15:
						grid[i][j] = level.savedStage15[i][j];
						break;
					case 16:
						grid[i][j] = level.savedStage16[i][j];
						break;
					case 17:
						grid[i][j] = level.savedStage17[i][j];
						break;
					case 18:
						grid[i][j] = level.savedStage18[i][j];
						break;
					case 19:
						grid[i][j] = level.savedStage19[i][j];
						break;
					case 20:
						grid[i][j] = level.savedStage20[i][j];
						break;
					case 21:
						grid[i][j] = level.savedStage21[i][j];
						break;
					case 22:
						grid[i][j] = level.savedStage22[i][j];
						break;
					case 23:
						grid[i][j] = level.savedStage23[i][j];
						break;
					case 24:
						grid[i][j] = level.savedStage24[i][j];
						break;
					case 25:
						grid[i][j] = level.savedStage25[i][j];
						break;
					case 26:
						grid[i][j] = level.savedStage26[i][j];
						break;
					case 27:
						grid[i][j] = level.savedStage27[i][j];
						break;
					case 28:
						grid[i][j] = level.savedStage28[i][j];
						break;
					case 29:
						grid[i][j] = level.savedStage29[i][j];
						break;
					case 30:
						grid[i][j] = level.savedStage30[i][j];
						break;
					}
				}
			}
		}
		 
		// If the first occupied cell is row 1, column 2 on the 7-wide grid, the scan adds 10 to
		// stepCount (7 + 3). An empty grid adds 49 and places no birds.
		boolean searching = true;
		for (int i = 0; i < gridRows; i++)
		{
			for (int j = 0; j < gridCols; j++)
			{
				if(searching)
				{
					stepCount++;
				}
				if (grid[i][j] != 0)
				{
					if(searching)
					{
						searching = false;
						firstRow = i;
						firstCol = j;
					}
					birds[idx].init(
							scene.toScreenX(-1.0f) + level.originX
							+ boxImage.getWidth() / 2
							+ j * boxImage.getWidth(), scene.toScreenY(0.9f)
							+ boxImage.getHeight() / 2 + i
							* boxImage.getHeight(), 0, 0, false);
					birds[idx].variant = Math.abs(random.
							nextInt(4));
					idx++;
				}
			}
		}
		hits = 0;
		targetHits = 0;
		birdCount = idx;
		selectedPiece = -1;
		lastPieceIndex = -1;
		firstCol = -1;
		firstRow = -1;
		livesLeft = 3;
		targetY = -1;
		targetX = -1;
		rippleActive = false;
		newRecord = false;
		slideDown = false;
		slideUp = false;
		slideLeft = false;
		slideRight = false;
	}
	// Nearest-neighbour resize using integer steps with remainder carry.
	private static Image scaleImage(Image srcImg, double scaleX, double scaleY)
	{
		int width = srcImg.getWidth();
		int height = srcImg.getHeight();
		// Both scale factors must leave width2 and height2 at least 1, because both are used as
		// divisors below.
		int width2 = (int) (scaleX * width);
		int height2 = (int) (scaleY * height);
		int[] rgbIn = new int[height * width];
		srcImg.getRGB(rgbIn, 0, width, 0, 0, width, height);
		int[] rgbOut = new int[(width2 * height2)];
		// Each output row advances off by exactly width, because dx * width2 plus the Dx carries
		// adds up to width. yd then skips (height / height2 - 1) more source rows, and mod carries
		// the fractional row the same way ym carries it.
		int yd = (height / height2) * width - width;
		int mod = height % height2;
		int dx = width / width2;
		int Dx = width % width2;
		int out = 0;
		int off = 0;
		int ym = 0;
		// Worked row: width 10 down to width2 4 gives dx 2 and Dx 2. xe runs 2, 4 (carry), 2, 4
		// (carry), so the sampled columns are 0, 2, 5 and 7, and off ends at 10.
		for (int y = height2; y > 0; y--)
		{
			int xe = 0;
			for (int x = width2; x > 0; x--)
			{
				rgbOut[out++] = rgbIn[off];
				off = off + dx;
				xe = xe + Dx;
				if (xe >= width2)
				{
					xe = xe - width2;
					off++;
				}
			}
			off = off + yd;
			ym = ym + mod;
			if (ym >= height2)
			{
				ym = ym - height2;
				off = off + width;
			}
		}
		return Image.createRGBImage(rgbOut, width2, height2, true);
	}

 	/**
 	 * Passes the URL to the platform; any exception, including a refused request, is ignored.
 	 */
 	public final void openUrl(String url)
	{
		try
		{
			midlet.platformRequest(url);
		}
		catch (Exception e)
		{
		}
	}
 	/**
 	 * On an empty store it seeds entries first, in this order: two "1" entries, sixty five-score
 	 * entries of zeros, and a "0" entry. It then copies the 60 scores and the star count into
 	 * fields and closes the store.
 	 */
 	private void loadRecords(){
		if (recordStore.size() == 0)
		{ 
			recordStore.putFirst("1");
			recordStore.putSecond("1");
			for (int i = 0; i < highScores.length; i++)
			{
				int[] scores = new int[5];
				for(int k=0;k<scores.length;k++)
					scores[k]=0;
				recordStore.putScores(scores);
			}
			recordStore.putThird("0"); 
		}
		for (int j = 0; j < highScores.length; j++)
		{
			highScores[j] = recordStore.getScore(j);
		}
		starCount = recordStore.getStars();
		recordStore.close();
 	}
	// Rotates about the image centre using 8.8 fixed-point sine and cosine.
	public static Image rotateImage(Image sourceImage, float angleDeg)
	{
		int width = sourceImage.getWidth();
		int height = sourceImage.getHeight();
		int[] input = new int[width * height];
		sourceImage.getRGB(input, 0, width, 0, 0, width, height);
		int[] output = new int[width * height];
		// Each output pixel is mapped back into the source, so the result has no holes. For 90
		// degrees, em_sin is 256 and em_cos is 0, so output (xout, yout) reads source x = yout -
		// height/2 + width/2 and y = width/2 - xout + height/2.
		float SinA = (float) Math.sin(angleDeg * Math.PI / 180);
		float CosA = (float) Math.cos(angleDeg * Math.PI / 180);
		int em_sin = (int) (SinA * 256);
		int em_cos = (int) (CosA * 256);
		int yin = -(height >> 1);
		for (int yout = 0; yout < height; yout++)
		{
			int xin = -(width >> 1);
			for (int xout = 0; xout < width; xout++)
			{
				int xfin = ((xin * em_cos + yin * em_sin) >> 8)
				+ (width >> 1);
				int yfin = ((-xin * em_sin + yin * em_cos) >> 8)
				+ (height >> 1);

				// Source positions outside the image are clamped to the nearest edge pixel, so
				// corners exposed by the rotation repeat edge colours instead of turning
				// transparent.
				if (xfin < 0)
				{
					xfin = 0;
				}
				if (yfin < 0)
				{
					yfin = 0;
				}
				if (xfin > (width - 1))
				{
					xfin = width - 1;
				}
				if (yfin > (height - 1))
				{
					yfin = height - 1;
				}
				output[xout + yout * width] = input[xfin + yfin * width];

				xin++;
			}
			yin++;
		}
		return Image.createRGBImage(output, width, height, true);
	}
 	/**
 	 * Builds a request URL from zone and a time tag, fetches the reply as text and splits it on
 	 * single quotes. The first piece that starts with the fixed advert-server prefix becomes
 	 * adLinkUrl and the second becomes adImageUrl, which is then downloaded into adImage. Any
 	 * exception is swallowed and leaves adImage as it was.
 	 */
 	private void fetchAd()
	 {
		 	// The tag is the time in hexadecimal cut to its last six digits; for example,
		 	// a1b2c3d4e becomes 2c3d4e.
		 	cacheBuster = Long.toString(System.currentTimeMillis(), 16);
		 
		 	if (cacheBuster.length() > 6)
		 	{
		 		cacheBuster = cacheBuster.substring(cacheBuster.
		 				length() - 6);
		 	}
		 
		 	// zone follows the scheme directly, and the tag is appended as the n parameter.
		 	adRequestUrl = "http://" + zone + "&n=" + cacheBuster;
		 	try
		 	{
		 		String[] pieces;
		 		pieces = splitString(httpGet(adRequestUrl),
		 				"'");
		 		int matches = 0;
		 		for (int i = 0; i < pieces.length; i++)
		 		{
		 			if (pieces[i].startsWith("http://www.aditute.com/openx-server/www/"))
		 			{
		 				if (matches == 0)
		 				{
		 					adLinkUrl = pieces[i];
		 				}
		 				if (matches == 1)
		 				{
		 					adImageUrl = pieces[i];
		 				}
		 				matches++;
		 			}
		 		}
		 		// If fewer than two pieces matched, adImageUrl keeps its earlier value, which is
		 		// null on the first call.
		 		adImage = downloadImage(adImageUrl);
		 
		 	}
		 	catch (Exception e)
		 	{
		 	}
	 }
	/**
	 * Returns the pieces that follow each delimiter. Each element runs from just past one
	 * delimiter to the next, the last runs to the end of the string, and text before the first
	 * delimiter is dropped. A first pass counts delimiters to size the array. For "a'b'c" split on
	 * a quote, the count is 2 and the result is b and c; a string without the delimiter gives an
	 * empty array.
	 */
	private static String[] splitString(String str, String delimiter)
	{
		 String rest = str;
		 int delimiterCount = 0;
		 while (rest.indexOf(delimiter) != -1)
		 {
		 	rest = rest.substring(rest.indexOf(delimiter)
		 			+ delimiter.length());
		 	delimiterCount++;
		}
		 String[] strArray = new String[delimiterCount];
		 int strArrayIndex = 0;
		 rest = str;
	 while (rest.indexOf(delimiter) != -1)
	 {
	 	if (rest.indexOf(delimiter, rest.indexOf(delimiter) + 1) != -1)
	 	{
	 		strArray[strArrayIndex] = rest.substring(
	 				rest.indexOf(delimiter)
	 				+ delimiter.length(),
	 				rest.indexOf(delimiter, rest.indexOf(delimiter)
	 						+ 1));
		 
	 		strArrayIndex++;
	 		rest = rest.substring(rest.indexOf(delimiter,
	 				rest.indexOf(delimiter) + 1));
	 	}
	 	else
	 	{
	 		strArray[strArrayIndex] = rest.substring(rest.
	 				indexOf(delimiter) + delimiter.length());
	 		strArrayIndex++;
	 		rest = rest.substring(rest.indexOf(delimiter) + 1);
	 	}
	 }
		 return strArray;
	}
	/**
	 * Reads the whole response body into memory in 1 KB chunks, then decodes it as an image; I/O
	 * and decoding errors propagate to the caller. The finally block closes the connection and
	 * then the stream, whether or not decoding succeeded.
	 */
	private static Image downloadImage(String url) throws IOException
	{
	 	HttpConnection connection = null;
	 	DataInputStream dataInputStream = null;
	 	try
	 	{
	 		connection = (HttpConnection) Connector
	 				.open(url);
	 		dataInputStream = new DataInputStream(
	 				connection.openInputStream());
		 
	 		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
	 		byte[] chunk = new byte[1024];
	 		int count;
	 		while ((count = dataInputStream.read(chunk)) != -1)
	 		{
	 			byteStream.write(chunk, 0, count);
	 		}
	 		byte[] byteBuffer = byteStream.toByteArray();
		 
	 		return Image.createImage(byteBuffer, 0,
	 				byteBuffer.length);
		 
	 	}
	 	finally
	 	{
		 
	 		if (connection != null)
	 		{
	 			connection.close();
	 		}
		 
	 		if (dataInputStream != null)
	 		{
	 			dataInputStream.close();
	 		}
	 	}
	}
 	/**
 	 * Returns the response body as text with one char per byte and no charset decoding, so byte
 	 * values above 127 become chars 128 to 255. A status other than 200 throws IOException. With a
 	 * known length it reads at most that many bytes, stopping early at end of stream; when the
 	 * length is unknown (-1) it reads to end of stream. The stream and the connection are closed
 	 * in finally.
 	 */
 	private static String httpGet(String url)
	 		throws IOException
	{
		StringBuffer strBuffer = new StringBuffer();
		HttpConnection connection = null;
		InputStream inputStream = null;
		int responseCode;
		long contentLength;
		connection = (HttpConnection) Connector.open(url);
		try
		{
		inputStream = connection.openInputStream();
		contentLength = connection.getLength();
		responseCode = connection.getResponseCode();
	 
		if (responseCode != HttpConnection.HTTP_OK)
		{
			throw new IOException("HTTP response code: " + responseCode);
		}
	 
		if (contentLength != -1)
		{
			int i;
			int ch;
			for (i = 0; i < contentLength; i++)
			{
				ch = inputStream.read();
				if (ch == -1)
				{
					break;
				}
				strBuffer.append((char) ch);
			}
	 	}
		else
		{
			int ch;
			while ((ch = inputStream.read()) != -1)
			{
				inputStream.available();
				strBuffer.append((char) ch);
			}
		}
		}
		finally
		{
			if (inputStream != null)
			{
				inputStream.close();
			}
			connection.close();
		}
	 
		return strBuffer.toString();
	 }
	 /**
	  * Opens the advert link only when an advert image was downloaded; otherwise it opens a fixed
	  * fallback page. Errors from the platform request are ignored.
	  */
	 private void openAdLink()
	 {
	 	try
	 	{
	 		if(null != adImage)
	 		{
	 			midlet.platformRequest(adLinkUrl);
	 		}
	 		else
	 		{
	 			midlet.platformRequest("http://store.ovi.com/content/000000");
	 		} 
	 	}
	 	catch (Exception e)
	 	{
	 	}
	 }
 	/**
 	 * Draws img centred on (cx, cy).
 	 */
 	static void drawAnchored(Graphics g, Image img, int cx, int cy)
 	{
 		g.drawImage(img, cx, cy, Graphics.HCENTER|Graphics.VCENTER);
 	}

 	/**
 	 * MIDP treats anchor 0 as top-left, so (x, y) is the image's top-left corner.
 	 */
 	static void drawRaw(Graphics g, Image img, int x, int y)
 	{
 		g.drawImage(img, x, y, 0);
 	}
 	/**
 	 * Acts on releases only. Three areas are tested in order: the download button in the
 	 * bottom-left corner, the skip button in the bottom-right corner, then the whole screen. A
 	 * release anywhere off the skip button therefore opens the advert link, except on the screen's
 	 * outer edge lines, which hitRect excludes.
 	 */
 	private void handleAdPointer(int type, int pointerX, int pointerY){
		if (type == 2)
		{
			if (hitRect( 
					pointerX, pointerY,
					0, fullHeight 
					- downloadAdImage.getHeight(), 
					downloadAdImage.getWidth(), 
					downloadAdImage.getHeight()))
			{
				openAdLink();
			}
			else if (hitRect(
					pointerX, pointerY,
					fullWidth
							- skipAdImage.getWidth(),
							fullHeight
							- skipAdImage.getHeight(),
							skipAdImage.getWidth(),
							skipAdImage.getHeight()))
			{
				// Skip closes the MIDlet in state 17. In state 16 it clears scene.stateFrames and
				// moves to state 18.
				if(AppState.state ==  17)
				{
					midlet.notifyDestroyed();
				}
				if (AppState.state ==  16)
				{
					scene.stateFrames = 0;
					AppState.state = 18;
				}
			}
			else if (hitRect(
					pointerX, pointerY,
					0, 0, fullWidth, fullHeight))
			{
				openAdLink();
			}
		}
 	}
 	/**
 	 * Edges are exclusive on all four sides. For a rectangle at (0, 270) sized 100 by 50, x must
 	 * be 1 to 99 and y must be 271 to 319.
 	 */
 	private static boolean hitRect(int x, int y,
 			int rectLeft, int rectTop, int rectWidth, int rectHeight)
 	{
 		boolean hit = false;
 		if (x > rectLeft &&
 				x < (rectLeft + rectWidth))
 		{
 			if (y > rectTop &&
 					y < (rectTop + rectHeight))
 			{
 				hit = true;
 			}
 		}
 		return hit;
 	}



}
