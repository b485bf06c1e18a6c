/*
 * Runs a libGDX match-3 game in one class that is both the application listener and the input
 * handler. create loads fonts, textures, sounds and saved progress. InitScreen then rebuilds the
 * actors of three stages from the status string: menu, select, levels, game, scores or help. Each
 * render frame draws the stages and, during play, runs DrawScreenGame. That pass counts down time,
 * reads touches, lets items fall, slides a flung row or column and animates particles and score
 * text. Board state is shared through fields: masItems holds item objects, items holds the type
 * per cell, items2 marks matched cells and masDelete collects items to remove.
 */
package com.pelviza.match3;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.FPSLogger;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.viewport.StretchViewport;

/**
 * Gets input twice through the multiplexer built in create. The GestureDetector comes first and
 * calls fling here to start a slide; this class comes second as a raw InputProcessor that forwards
 * touches to the stages and handles the back key.
 */
public class Match3 implements ApplicationListener,
		GestureDetector.GestureListener, InputProcessor {

	//======= Declaration =======

	SpriteBatch batch;
	/**
	 * stage holds menus, controls, the time bar and splash panels, stage2 holds board tiles and
	 * items and is drawn only while status is "game", and stageBG holds the full-screen background
	 * drawn first.
	 */
	Stage stage;
	Stage stage2;
	Stage stageBG;

	Actor actor;
	Actor actTimeBase;
	Actor actTimeScale;

	BitmapFont font;
	BitmapFont fontBig;
	BitmapFont fontSmall;

	Group grp;
	Group grpBorder;
	Group grpCtrl;
	Group grpItems;
	Group grpSplash;
	Group grpTiles;

	GL20 gl;

	Image img;
	Image btn;
	Image btnMenu;
	Image btnPause;
	Image btnSound;
	Image btnMusic;
	Image imgStats;

	Label lbl;
	Label lblLevel;
	Label lblMoves;
	Label lblScore;
	Label lblScorePerItem;
	Label lblFPS;
	Label lblStatsItems;
	Label lblStatsItemsTitle;
	Label lblStatsScore;
	Label lblStatsScoreTitle;
	Label lblStatsTimeBonus;
	Label lblStatsTimeBonusTitle;
	Label lblStatsTotalScore;
	Label lblScoreField;
	Label lblTime;

	Label.LabelStyle style;
	Label.LabelStyle styleBig;
	Label.LabelStyle styleSmall;

	/**
	 * Candidate cell indices for the missile bonus; a picked cell is removed so the same cell is
	 * not drawn twice.
	 */
	Array<Integer> masSmash = new Array<Integer>();
	/**
	 * In play, one icon-and-counter entry per item type, indexed by type minus one; the
	 * set-selection screen refills it with its choice icons.
	 */
	Array<GameObject> masCollect = new Array<GameObject>();
	Array<GameObject> masLevels = new Array<GameObject>();
	/**
	 * Items currently on the board; after RecalcId each item's id equals its index here, and
	 * GetItemID looks items up by cell through a linear search.
	 */
	Array<GameObject> masItems = new Array<GameObject>();
	/**
	 * One tile per cell in row-major order, so the index of a tile equals its cell; the wrap step
	 * of a slide reads tile positions from here.
	 */
	Array<GameObject> masTiles = new Array<GameObject>();
	/**
	 * Items marked for removal in the current match pass; DeleteItems removes them but leaves the
	 * list filled, and CheckDropEnd reads its size afterwards.
	 */
	Array<GameObject> masDelete = new Array<GameObject>();
	/**
	 * Ten high-score entries, sorted with the highest score first and persisted as scores1 to
	 * scores10.
	 */
	Array<GameObject> masScores = new Array<GameObject>();
	/**
	 * Floating per-item score labels; DrawTextScore raises each one and drops it after cellSize
	 * frames.
	 */
	Array<GameObject> masTextScore = new Array<GameObject>();
	/**
	 * Live particle effects. Each is loaded separately in InitPar and disposed when it completes
	 * or when the game screen is rebuilt.
	 */
	Array<ParticleEffect> masPar = new Array<ParticleEffect>();
	Array<String> masHelp = new Array<String>();
	Array<String> masMenu = new Array<String>();

	GameObject obj;
	GameObject obj2;
	GameObject objCol;
	GameObject objTextScore;
	GameObject objTile;
	/**
	 * Touch position in grid terms: xp, yp and cell hold the latest position, and xpPre, ypPre and
	 * cellPre hold the cell at touch-down so fling can tell the direction.
	 */
	GameObject objMouse = new GameObject();

	Vector2 gravity = new Vector2(0, -10);
	Vector2 point = new Vector2();
	Vector2[] points;
	Vector2 posPre = new Vector2();

	FPSLogger fps = new FPSLogger();

	InputProcessor inputProc;
	Input.TextInputListener textListener;

	Input input;

	OrthographicCamera cam;

	ParticleEffect parEffect;
	ParticleEffect parEffect2;
	ParticleEmitter parEmitter;

	Preferences prefs;

	String CurName;
	String Help;
	String Lang;
	String Name;
	String PlayerScore;
	String Score;
	String Scores;
	String ScoresCypher;
	/**
	 * "win", "lose", "end" or "stats"; CloseSplash advances the level only when it is "stats".
	 */
	String SplashStatus;
	String StringAuthor;
	String StringClose;
	String StringCredits;
	String StringEnterName;
	String StringExit;
	String StringHelp;
	String StringItems;
	String StringLevel;
	String StringLevelScore;
	String StringLevelStats;
	String StringLevels;
	String StringMenu;
	String StringMode1;
	String StringMode2;
	String StringMode3;
	String StringNext;
	String StringOptions;
	String StringPlay;
	String StringPlayer;
	String StringScore;
	String StringScores;
	String StringTime;
	String StringTimeBonus;
	String StringTotalScore;
	/**
	 * Chooses what InitScreen builds and whether render runs game logic.
	 */
	String status;
	String str;

	TextureRegion rect;
	TextureRegion rect2;

	Sound SoundBlast;
	Sound SoundDrop;
	Sound SoundMenuEnter;
	Sound SoundMenuSelect;
	Sound SoundSplash;

	Texture imgBGGame;
	Texture imgBGMenu;
	Texture imgBGOptions;
	Texture imgButtonBG;
	Texture imgButtonMenu;
	Texture imgButtonMusic;
	Texture imgButtonPause;
	Texture imgButtonSound;
	Texture imgItems;
	Texture imgLevel;
	Texture imgSplash;
	Texture imgTile;
	Texture imgTimeBase;
	Texture imgTimeScale;
	Texture imgTitle;

	private Functions implementation;

	int xGun;
	int xGunPre;
	int xp;
	int xpPre;
	int yp;
	int ypPre;
	int rnd;
	int cell;
	int cell2;
	int cellNear;
	int cols;
	int colsLevel;
	/**
	 * Items of types 1 to 6 removed this level; CheckLevelEnd compares them with num1 to num6.
	 */
	int count1;
	int count2;
	int count3;
	int count4;
	int count5;
	int count6;
	int countSlide;
	int countSplashUpdate;
	int countTime;
	int countSec;
	int countMin;
	int dirX, dirY;
	int findDrop;
	int H;
	int itemBonus;
	int itemsDelete;
	int xEnd;
	int yEnd;
	int xStart;
	int yStart;
	int id;
	/**
	 * masItems index of the item at the far end of the sliding line, which leaves the board and is
	 * placed at the opposite end.
	 */
	int idChange;
	int idItem;
	/**
	 * Row number for a horizontal slide, or column number for a vertical one.
	 */
	int idMove;
	int k;
	int level;
	int levelGroup;
	int menuItems;
	int mouseX;
	int mouseY;
	int n;
	int num;
	/**
	 * Per-type targets; InitCollect gives all six the same value.
	 */
	int num1;
	int num2;
	int num3;
	int num4;
	int num5;
	int num6;
	int numCols;
	int numRows;
	int number;
	int numBonus;
	int numCount;
	int power;
	int score;
	int scoreLevel;
	int scoreHigh;
	int scoreCount;
	int scorePerClick;
	int scorePerItem;
	int statsItem;
	int timeBonus;
	int timeHeight;
	/**
	 * Seconds left; CountTime lowers it once per elapsed second and the time bonus adds to it.
	 */
	int timeLeft;
	/**
	 * The value that counts as a full time bar; the extra-time bonus resets it to timeLeft so the
	 * bar shows full again.
	 */
	int timeLevel;
	int timeProc;
	int W;
	int c;
	int countItems;
	int countItemsLeft;
	int countItemsNear;

	boolean bonusActive;
	boolean bonusFound;
	boolean bonusTextActive;
	boolean bonusVisible;
	/**
	 * True while the gravity pass runs; slides and new touches wait until it clears.
	 */
	boolean drop;
	boolean levelDone;
	boolean blast;
	/**
	 * True while a flung row or column is sliding; DropItems waits until it clears.
	 */
	boolean move;
	/**
	 * Freezes all game logic in DrawScreenGame except the stats count-up; the pause button,
	 * splashes and the stats panel set it.
	 */
	boolean paused;
	boolean soundPlay = true;
	boolean musicPlay = true;
	/**
	 * Makes the stats panel open once per level; StartUp clears it.
	 */
	boolean showStats;
	boolean showBonus;
	boolean splash;
	boolean stats;
	boolean startMove;
	boolean touch;
	boolean foundItems;
	boolean found;
	/**
	 * When true, screen changes call ShowAds on the platform handler.
	 */
	boolean android = true;

	float countScoreLevel;
	float countTimeBonus;
	float countGoldLevel;
	float countItemsDelete;
	/**
	 * Cell edge in pixels; create makes it a multiple of 8.
	 */
	float cellSize;
	float curFrame, curFrameTime, curFrameBomb, curFrameBomber,
			curFrameMissile;
	float DEG2RAD = 0.017453292f;
	float RAD2DEG = 57.29578f;
	float dist;
	float distX;
	float distY;
	float dt; // Delta Time
	float inc;
	float rotX;
	float rotY;
	float sx; // Start X
	float sy; // Start Y
	float ss; // Screen Scale
	float timeStep;
	float x1, x2, y1, y2;
	float xPos, xPos2, xPos3, xPos4;
	float yPos, yPos2, yPos3, yPos4;
	float zoom = 1.0f;

	int bw, bh;
	int btnWidth, btnHeight;

	String gameFolder = "match3";
	String playerName = "Player";

	int WC = 800;
	/**
	 * Reference height for UI scaling: ss is the screen height divided by 480, so every size
	 * written as n * ss scales with the screen.
	 */
	int HC = 480;
	/**
	 * With 5 by 6 levels per page, 150 levels make 5 pages, selected through the group dots.
	 */
	int maxLevel = 150;
	int fw = 8; // Field width
	int fh = 9; // Field height
	/**
	 * Field arrays hold fw * fh = 72 cells, indexed as cell = fw * y + x with row 0 at the top.
	 */
	int[] mas = new int[fw * fh];
	int[] mas2 = new int[fw * fh];
	/**
	 * Type of the item in each cell, 1 to maxItems, with 0 for an empty cell; the match scan and
	 * the gravity pass both read it.
	 */
	int[] items = new int[fw * fh];
	/**
	 * Match marks: 1 where a cell is part of a line of three or more, cleared again by AddDelete.
	 */
	int[] items2 = new int[fw * fh];
	int scorePlus = 10;
	int colsLevels = 5;
	int rowsLevels = 6;
	/**
	 * Highest unlocked level; levels above it are shown locked. It is stored under the "level"
	 * key.
	 */
	int levelSaved = 1;
	/**
	 * Row of the items texture used for item sprites, from 1 to maxSet; row 0 holds the bonus
	 * icons.
	 */
	int set = 1;
	/**
	 * Number of item types; a new item's type is drawn uniformly from 1 to 6.
	 */
	int maxItems = 6;
	/**
	 * Bonus kinds 1 to 4: extra time, a 3x3 bomb, five random cells, and a whole row plus column.
	 */
	int maxBonus = 4;
	int maxSet = 7;

	/**
	 * The handler is kept for platform calls; this class only calls its ShowAds.
	 */
	public Match3(Functions handler) {
		implementation = handler;
	}

	/**
	 * Sets up screen metrics, stages, input, fonts, textures and sounds, then loads progress and
	 * builds the first screen.
	 */
	@Override
	public void create() {

		status = "menu";

		W = Gdx.graphics.getWidth();
		H = Gdx.graphics.getHeight();
		// Scale factor from the reference height: on an 800-pixel-high screen ss is 800 / 480,
		// about 1.67, so bw becomes (int) (26 * 1.67) = 43.
		ss = (float) H / HC;

		bw = (int) (26 * ss);
		bh = (int) (26 * ss);

		btnWidth = (int) (80 * ss);
		btnHeight = (int) (32 * ss);

		level = 1;
		// W / fw is integer division, and the result is rounded down to a multiple of 8. A
		// 480-pixel-wide screen gives 60, then (int) (60 / 8) * 8 = 56. The 8-pixel drop step and
		// the 4-pixel slide step then land exactly on cell edges.
		cellSize = W / fw;
		cellSize = (int) (cellSize / 8) * 8;

		gl = Gdx.graphics.getGL20();
		stage = new Stage(new StretchViewport(W, H));
		stage2 = new Stage(new StretchViewport(W, H));
		stageBG = new Stage(new StretchViewport(W, H));
		
		cam = new OrthographicCamera(W, H);
		cam.position.set(W / 2, H / 2, 0);

		// The gesture detector is added first, so it sees each touch before this class. The
		// gesture methods here return false, so events carry on to touchDown, touchUp and
		// touchDragged below.
		InputMultiplexer multi = new InputMultiplexer();
		GestureDetector detector = new GestureDetector(this);
		multi.addProcessor(detector);
		multi.addProcessor(this);

		input = Gdx.app.getInput();
		input.setInputProcessor(multi);
		// Catching the back key sends it to keyDown instead of letting the platform close the app.
		input.setCatchBackKey(true);

		prefs = Gdx.app.getPreferences(gameFolder);

		font = new BitmapFont(Gdx.files.internal("data/fonts/font.fnt"), false);
		fontSmall = new BitmapFont(Gdx.files.internal("data/fonts/font.fnt"),
				false);
		fontBig = new BitmapFont(Gdx.files.internal("data/fonts/font.fnt"),
				false);

		font.getData().setScale(ss * 0.25f);
		fontSmall.getData().setScale(ss * 0.18f);
		fontBig.getData().setScale(ss * 0.35f);

		style = new Label.LabelStyle(font, font.getColor());
		styleBig = new Label.LabelStyle(fontBig, fontBig.getColor());
		styleSmall = new Label.LabelStyle(fontSmall, fontSmall.getColor());

		obj = new GameObject();
		grpBorder = new Group();
		grpCtrl = new Group();
		grpItems = new Group();
		grpSplash = new Group();
		grpTiles = new Group();

		// Init Images
		imgBGGame = new Texture(Gdx.files.internal("data/images/bgGame.jpg"));
		imgBGMenu = new Texture(Gdx.files.internal("data/images/bgMenu.jpg"));
		imgBGOptions = new Texture(
				Gdx.files.internal("data/images/bgOptions.jpg"));
		imgLevel = new Texture(Gdx.files.internal("data/images/level.png"));

		imgButtonBG = new Texture(
				Gdx.files.internal("data/images/buttonBG.png"));
		imgButtonMenu = new Texture(
				Gdx.files.internal("data/images/ButtonMenu.png"));
		imgButtonMusic = new Texture(
				Gdx.files.internal("data/images/ButtonMusic.png"));
		imgButtonPause = new Texture(
				Gdx.files.internal("data/images/ButtonPause.png"));
		imgButtonSound = new Texture(
				Gdx.files.internal("data/images/ButtonSound.png"));

		imgItems = new Texture(Gdx.files.internal("data/images/items.png"));
		imgSplash = new Texture(Gdx.files.internal("data/images/splash.png"));
		imgTile = new Texture(Gdx.files.internal("data/images/tile.png"));
		imgTimeBase = new Texture(Gdx.files.internal("data/images/timeBase.png"));
		imgTimeScale = new Texture(
				Gdx.files.internal("data/images/timeScale.png"));
		imgTitle = new Texture(Gdx.files.internal("data/images/title.png"));

		imgButtonBG.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		imgButtonMenu.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		imgButtonMusic.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		imgButtonPause.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		imgButtonSound.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

		imgTimeBase.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		imgTimeScale.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		imgItems.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		imgTile.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

		batch = new SpriteBatch();

		// InitLang must run before InitScreen because InitMenu reads menuItems. LoadInfo sets
		// level and set, which the level grid and item sprites read.
		InitAudio();
		InitLang(); // Языки
		LoadInfo(); // Инфа
		InitScreen();
	}

	/**
	 * Releases the stages, batch, fonts, textures and sounds made in create and InitAudio.
	 */
	@Override
	public void dispose() {
		stage.dispose();
		stage2.dispose();
		stageBG.dispose();
		batch.dispose();
		font.dispose();
		fontSmall.dispose();
		fontBig.dispose();

		imgBGGame.dispose();
		imgBGMenu.dispose();
		imgBGOptions.dispose();
		imgLevel.dispose();

		imgButtonBG.dispose();
		imgButtonMenu.dispose();
		imgButtonMusic.dispose();
		imgButtonPause.dispose();
		imgButtonSound.dispose();

		imgItems.dispose();
		imgSplash.dispose();
		imgTile.dispose();
		imgTimeBase.dispose();
		imgTimeScale.dispose();
		imgTitle.dispose();

		SoundBlast.dispose();
		SoundDrop.dispose();
		SoundMenuSelect.dispose();
		SoundMenuEnter.dispose();
		SoundSplash.dispose();
	}

	/**
	 * Lang is set to "en" just below, so only the English branch runs. It fills the UI strings and
	 * help lines, then builds the four main-menu entries.
	 */
	public void InitLang() {

		levelDone = false;
		Lang = "en";

		if (Lang.equals("en")) {
			StringAuthor = "Ivan Petrov";
			StringClose = "CLOSE";
			StringCredits = "CREDITS";
			StringEnterName = "enter your name";
			StringExit = "EXIT";
			StringHelp = "HELP";
			StringLevel = "Level";
			StringLevels = "LEVELS";
			StringMenu = "MENU";
			StringNext = "NEXT";
			StringOptions = "OPTIONS";
			StringPlay = "PLAY";
			StringPlayer = "Player";
			StringScore = "Score";
			StringScores = "SCORES";
			StringItems = "Items";
			StringLevelScore = "Level Score";
			StringLevelStats = "Level Stats";
			StringTimeBonus = "Time Bonus";
			StringTotalScore = "Total Score";

			StringMode1 = "CLASSIC";
			StringMode2 = "MODERN";
			StringMode3 = "BURST";

			masHelp.add("Collect jewels in the match 3 puzzle.");
			masHelp.add("Match them in a line of two and more.");
			masHelp.add("Slide columns or rows to move items.");

		}

		if (Lang.equals("ru")) {
			StringAuthor = "Иван Петров";
			StringClose = "ЗАКРЫТЬ";
			StringCredits = "АВТОРЫ";
			StringEnterName = "введите ваше имя";
			StringExit = "ВЫХОД";
			StringHelp = "ПОМОЩЬ";
			StringLevel = "Уровень";
			StringLevels = "УРОВНИ";
			StringMenu = "МЕНЮ";
			StringNext = "ДАЛЬШЕ";
			StringOptions = "ОПЦИИ";
			StringPlay = "СТАРТ";
			StringPlayer = "Игрок";
			StringScore = "Очки";
			StringScores = "ОЧКИ";
			StringTime = "Время";
			StringItems = "Предметы";
			StringLevelScore = "Очки уровня";
			StringLevelStats = "Статистика";
			StringTimeBonus = "Бонус Время";
			StringTotalScore = "Всего";

			StringMode1 = "КЛАССИК";
			StringMode2 = "НОВЫЙ";
			StringMode3 = "ПРОСТОЙ";

			masHelp.add("Помогите принцу победить злого волшебника.");
			masHelp.add("Исследуйте локации и собирайте предметы.");
			masHelp.add("Покупайте магические вещи для выполнения миссии.");

		}

		// The menu order matters: InitMenu names buttons bMenu0 to bMenu3 by position and maps
		// each name to a status.
		masMenu.clear();

		masMenu.add(StringPlay);
		masMenu.add("SELECT");
		masMenu.add(StringScores);
		masMenu.add("INFO");

		menuItems = masMenu.size;
	}

	/**
	 * Rebuilds the screen for the current status by clearing all three stages and every group. The
	 * status-specific builders then fill the groups, and the groups are added back at the end.
	 */
	public void InitScreen() {

		stage.clear();
		stage2.clear();
		stageBG.clear();
		grpBorder.clear();
		grpCtrl.clear();
		grpItems.clear();
		grpSplash.clear();
		grpTiles.clear();

		if (status.equals("menu")) {
			InitBG(imgBGMenu);
			InitTitle();
			InitMenu();
		} else if (status.equals("game")) {
			InitScreenGame();
		} else {
			InitBG(imgBGOptions);

			if (status.equals("select")) {
				InitSelect();
			}

			if (status.equals("levels")) {
				InitLevels();
			}

			if (status.equals("scores")) {
				InitTextScores();
			}

			if (status.equals("credits")) {
				InitTextCredits();
			}

			if (status.equals("help")) {
				InitTextHelp();
			}

		}

		// The corner menu button appears on the game, scores and help screens but not on the menu,
		// select or levels screens.
		if (!status.equals("menu") && !status.equals("select")
				&& !status.equals("levels"))
			InitButtonMenu();

		// Adding order sets drawing order: tiles under items on stage2, and on stage the border
		// first, then the splash, then controls on top.
		stage2.addActor(grpTiles);
		stage2.addActor(grpItems);

		stage.addActor(grpBorder);
		stage.addActor(grpSplash);
		stage.addActor(grpCtrl);
	}

	/**
	 * Level label at the top right, score label at the same height on the left; DrawText refreshes
	 * the score text every frame.
	 */
	public void InitText() {

		lblLevel = new Label(StringLevel + ": " + level, style);
		lblLevel.setX(W - lblLevel.getWidth() - 8 * ss);
		lblLevel.setY(H - bh * 3);
		grpCtrl.addActor(lblLevel);

		lblScore = new Label(StringScore + ": ", style);
		lblScore.setX(4 * ss);
		lblScore.setY(lblLevel.getY());
		grpCtrl.addActor(lblScore);

		lblFPS = new Label("", style);
		lblFPS.setX(12 * ss);
		lblFPS.setY(H - 24 * ss);
	}

	/**
	 * Lays out one button and centred label per masMenu entry in a vertical stack centred on the
	 * screen.
	 */
	public void InitMenu() {

		float menuWidth = 96 * ss;
		float menuHeight = 32 * ss;
		float menuSpace = 8 * ss;

		// menuStartY centres the stack measured from the top. With ss 1, H 480 and 4 entries, it
		// is (480 - 4 * 40 + 8) / 2 = 164; entry 0 then sits at y = 480 - (164 + 32) = 284, so it
		// is the top entry.
		float menuStartX = (W - menuWidth) / 2;
		float menuStartY = (H - (menuItems * (menuHeight + menuSpace))
				+ menuSpace) / 2;

		n = 0;
		for (int i = 0; i < menuItems; i++) {

			float menuX = menuStartX;
			float menuY = n * (menuHeight + menuSpace) + menuStartY
					+ menuHeight;

			rect = new TextureRegion(imgButtonBG, 0, 0, 256, 64);
			img = new Image(rect);
			img.setName("bMenu" + n);
			img.setWidth(menuWidth);
			img.setHeight(menuHeight);
			img.setX(menuX);
			img.setY(H - menuY);
			// The button name picks the next status: bMenu0 goes to levels, bMenu1 to select,
			// bMenu2 to scores and bMenu3 to help.
			img.addListener(new ClickListener() {
				public void clicked(InputEvent e, float x, float y) {
					str = e.getTarget().getName();

					PlaySound(SoundMenuSelect);

					if (str.equals("bMenu0"))
						status = "levels";
					if (str.equals("bMenu1"))
						status = "select";
					if (str.equals("bMenu2"))
						status = "scores";
					if (str.equals("bMenu3"))
						status = "help";

					if (android)
						implementation.ShowAds(false);

					InitScreen();
				}
			});
			stage.addActor(img);

			lbl = new Label(masMenu.get(i), new Label.LabelStyle(font, font.getColor()));
			lbl.setX(img.getX() + (img.getWidth() - lbl.getWidth()) / 2);
			lbl.setY(img.getY() + (img.getHeight() - lbl.getHeight()) / 2 + ss*2);
			// Labels ignore touches, so a click reaches the image underneath and getTarget returns
			// the button's name.
			lbl.setTouchable(Touchable.disabled);
			stage.addActor(lbl);

			n++;
		}

	}

	/**
	 * Plays only while the sound toggle is on.
	 */
	public void PlaySound(Sound snd) {
		if (soundPlay) {
			snd.play();
		}
	}

	/**
	 * Reads the saved level and set if present; otherwise the defaults of 1 stand.
	 */
	public void LoadInfo() {
		if (prefs.contains("level")) {
			levelSaved = prefs.getInteger("level");
		}

		if (prefs.contains("set")) {
			set = prefs.getInteger("set");
		}

		// Play resumes at the highest unlocked level, and its page becomes the page shown first on
		// the level grid.
		level = levelSaved;

		GetLevelGroup();
		LoadScores();
	}

	/**
	 * Page of 30 levels holding the current level, counting from 0: level 30 gives 29 / 5 / 6 = 0,
	 * and level 31 gives 30 / 5 / 6 = 1.
	 */
	public void GetLevelGroup() {
		levelGroup = (level - 1) / colsLevels / rowsLevels;
	}

	/**
	 * Rebuilds the ten entries from preferences; a missing key reads as 0, and every name is
	 * "Player".
	 */
	public void LoadScores() {
		masScores.clear();
		for (int i = 0; i < 10; i++) {
			obj = new GameObject();
			obj.score = prefs.getInteger("scores" + (i + 1));
			obj.textPlace = Integer.toString(i + 1);
			obj.textUser = "Player";

			obj.textScores = Integer.toString(obj.score);
			masScores.add(obj);
		}
	}

	/**
	 * Only raises the stored unlock level, so replaying an older level does not lower it; flush
	 * writes it out.
	 */
	public void SaveInfo() {
		if (level > levelSaved) {
			levelSaved = level;
			prefs.putInteger("level", levelSaved);
		}

		prefs.flush();
	}

	/**
	 * Inserts score before the first entry it equals or beats, then pops the last entry to keep
	 * ten. For [50, 30, 0, ...] and a score of 40, it stops at index 1 and the list becomes [50,
	 * 40, 30, ...]. A score of 0 is never inserted.
	 */
	public void SaveScores() {

		int i = 0;
		while (i < masScores.size) {
			obj = masScores.get(i);

			if (score > 0 && score >= obj.score) {

				obj2 = new GameObject();
				obj2.score = score;
				obj2.textPlace = Integer.toString(i + 1);
				obj2.textUser = "Player";
				obj2.textScores = Integer.toString(score);
				masScores.insert(i, obj2);
				masScores.pop();
				break;
			}
			i++;
		}

		// Writes all ten scores back under keys numbered from 1.
		for (i = 1; i <= masScores.size; i++) {
			obj = masScores.get(i - 1);
			prefs.putInteger("scores" + i, obj.score);
		}

		prefs.flush();
	}

	/**
	 * One row per entry with place, name and score in fixed columns. Rows start (H + 8 label
	 * heights) / 2 up and step down one label height each.
	 */
	public void InitTextScores() {

		for (int i = 0; i < masScores.size; i++) {
			obj = masScores.get(i);

			Label lblNum = new Label(Integer.toString(i + 1) + ".", styleBig);

			lblNum.setX(60 * ss);
			lblNum.setY((H + lblNum.getHeight() * 8) / 2 - lblNum.getHeight()
					* i);
			lblNum.setTouchable(Touchable.disabled);
			stage.addActor(lblNum);

			Label lblName = new Label(obj.textUser, styleBig);
			lblName.setX(lblNum.getX() + 40 * ss);
			lblName.setY(lblNum.getY());
			lblName.setTouchable(Touchable.disabled);
			stage.addActor(lblName);

			Label lblScore = new Label(obj.textScores, styleBig);
			lblScore.setX(lblNum.getX() + 130 * ss);
			lblScore.setY(lblNum.getY());
			lblScore.setTouchable(Touchable.disabled);
			stage.addActor(lblScore);

		}

	}

	/**
	 * Shows the item sets as a two-column grid of icons with names below; a click stores the set
	 * and moves to the level grid.
	 */
	public void InitSelect() {

		masCollect.clear();

		int cols = 2;
		int rows = 4;
		float w = 80 * ss;
		float h = 80 * ss;
		float spaceX = 16 * ss;
		float spaceY = 24 * ss;

		float startX = (W - (cols * (w + spaceX)) + spaceX) / 2;
		// With ss 1 and H 480, startY is 240 + (2.5 * 104 + 12) / 2 = 376, so the rows sit at y
		// 376, 272, 168 and 64.
		float startY = (H / 2) + ((rows - 1.5f) * (h + spaceY) + spaceY / 2)
				/ 2;

		for (int y = 0; y < rows; y++) {
			for (int x = 0; x < cols; x++) {
				n = y * cols + x + 1;

				// The 2 by 4 grid has eight slots, but maxSet is 7, so the last slot stays empty.
				if (n <= maxSet) {
					obj = new GameObject();
					obj.name = Integer.toString(n);

					// Row n of the items texture holds set n, and its first item is used as the
					// set's icon.
					rect = new TextureRegion(imgItems, 0, n * 128, 128, 128);
					obj.img = new Image(rect);
					obj.img.setName("" + n);
					obj.img.setWidth(w);
					obj.img.setHeight(w);
					obj.img.setX(x * (w + spaceX) + startX);
					obj.img.setY(startY - y * (h + spaceY));
					obj.img.addListener(new ClickListener() {
						public void clicked(InputEvent e, float x, float y) {
							str = e.getTarget().getName();
							PlaySound(SoundMenuSelect);
							set = Integer.parseInt(str);
							prefs.putInteger("set", set);
							prefs.flush();
							status = "levels";
							InitScreen();
						}
					});
					grpCtrl.addActor(obj.img);

					if (n == 1)
						str = "JEWELS";
					if (n == 2)
						str = "CANDY";
					if (n == 3)
						str = "DRUIDS";
					if (n == 4)
						str = "RUNES";
					if (n == 5)
						str = "EGYPT";
					if (n == 6)
						str = "KNIGHTS";
					if (n == 7)
						str = "MAGIC";

					obj.lbl = new Label(str, style);
					obj.lbl.setX(obj.img.getX()
							+ (obj.img.getWidth() - obj.lbl.getWidth()) / 2);
					obj.lbl.setY(obj.img.getY() - obj.lbl.getHeight());
					grpCtrl.addActor(obj.lbl);

					masCollect.add(obj);

				}
			}
		}
	}

	/**
	 * Draws one page of 30 level buttons plus a row of page dots; levels above levelSaved are
	 * drawn locked and ignore touches.
	 */
	public void InitLevels() {

		// Levels on this page start after step: page 1 gives step 30, so the top-left button is
		// level 31.
		int step = levelGroup * colsLevels * rowsLevels;

		float levelWidth = 40 * ss;
		float levelHeight = 40 * ss;
		float levelSpaceX = 4 * ss;
		float levelSpaceY = 4 * ss;

		float levelStartX = (W - (colsLevels * (levelWidth + levelSpaceX)) + levelSpaceX) / 2;
		float levelStartY = (H - ((rowsLevels-2) * (levelHeight + levelSpaceY)) - levelSpaceY) / 2;

		for (int y = 0; y < rowsLevels; y++) {
			for (int x = 0; x < colsLevels; x++) {
				// Rows count down from the top because the button's y is H - levelY.
				n = y * colsLevels + step + x + 1;

				if (n <= maxLevel) {

					float levelX = levelStartX + x * (levelWidth + levelSpaceX);
					float levelY = levelStartY + y * (levelHeight + levelSpaceY);

					rect = new TextureRegion(imgLevel, 128, 0, 128, 128);
					// The texture's left region is the locked look and the middle region the
					// unlocked look.
					if (n > levelSaved) {
						rect = new TextureRegion(imgLevel, 0, 0, 128, 128);
					}

					img = new Image(rect);
					img.setName(String.valueOf(n));
					img.setWidth(levelWidth);
					img.setHeight(levelHeight);
					img.setX(levelX);
					img.setY(H - levelY);

					if (n > levelSaved) {
						img.setTouchable(Touchable.disabled);
					}

					img.addListener(new ClickListener() {
						public void clicked(InputEvent e, float x, float y) {
							str = e.getTarget().getName();
							PlaySound(SoundMenuSelect);
							level = Integer.parseInt(str);
							status = "game";
							InitScreen();

						}
					});

					stage.addActor(img);

					if (n <= levelSaved) {
						str = Integer.toString(n);

						lbl = new Label(str, new Label.LabelStyle(font, font.getColor()));
						lbl.setX(img.getX() + (img.getWidth() - lbl.getWidth()) / 2);
						lbl.setY(img.getY() + (img.getHeight() - lbl.getHeight()) / 2 + 2*ss);
						lbl.setTouchable(Touchable.disabled);
						stage.addActor(lbl);
					}
				}
			}
		}

		// The division is integer, so this is the number of full 30-level pages: 150 / 30 = 5
		// dots.
		int groupItems = (int) (((maxLevel / (colsLevels * rowsLevels)) + 0.95f));

		float groupWidth = 24 * ss;
		float groupHeight = 24 * ss;
		float groupSpace = 12 * ss;

		float groupX = (W -(groupItems * (groupWidth + groupSpace)) + groupSpace) / 2;
		
		for (int i = 0; i < groupItems; i++) {
			if (i == levelGroup) {
				rect = new TextureRegion(imgLevel, 256, 0, 128, 128);
			} else {
				rect = new TextureRegion(imgLevel, 128, 0, 128, 128);
			}

			img = new Image(rect);
			img.setName("group" + i);
			img.setWidth(groupWidth);
			img.setHeight(groupHeight);
			img.setX(i * (groupWidth + groupSpace) + groupX);
			img.setY(24 * ss);
			
			img.addListener(new ClickListener() {
				public void clicked(InputEvent e, float x, float y) {
					str = e.getTarget().getName();
					PlaySound(SoundMenuSelect);
					// Names are "group" plus the index, so substring(5) leaves the page number.
					levelGroup = Integer.parseInt(str.substring(5));

					InitScreen();

				}
			});
			
			stage.addActor(img);

		}

	}

	/**
	 * Menu button in the top-right corner; it is ignored while a splash or the stats panel is up,
	 * and it clears the pause flag before leaving.
	 */
	public void InitButtonMenu() {
		rect = new TextureRegion(imgButtonMenu, 0, 0, 64, 64);
		img = new Image(rect);
		img.setWidth(bw);
		img.setHeight(bh);
		img.setX(W - img.getWidth() - ss * 2);
		img.setY(H - img.getHeight() - ss * 2);
		grpCtrl.addActor(img);

		img.addListener(new ClickListener() {
			public void clicked(InputEvent e, float x, float y) {
				str = e.getTarget().getName();

				if (!splash && !stats) {
					PlaySound(SoundMenuSelect);
					paused = false;
					ExitToMenu();
				}

			}
		});

	}

	/**
	 * Returns to the main menu and asks the platform to show ads.
	 */
	public void ExitToMenu() {
		status = "menu";
		InitScreen();
		if (android)
			implementation.ShowAds(true);
	}

	/**
	 * Adds a CLOSE button one button-height above the bottom of the given panel; it calls
	 * CloseSplash.
	 */
	public void InitButtonClose(Image img) {

		rect = new TextureRegion(imgButtonBG, 0, 0, 256, 64);
		rect2 = new TextureRegion(imgButtonBG, 256, 0, 256, 64);

		btn = new Image(rect);
		btn.setWidth(btnWidth);
		btn.setHeight(btnHeight);
		btn.setX(img.getX() + (img.getWidth() - btn.getWidth()) / 2);
		btn.setY(img.getY() + btn.getHeight());

		btn.addListener(new ClickListener() {
			public void clicked(InputEvent e, float x, float y) {
				str = e.getTarget().getName();

				CloseSplash();

			}
		});
		grpSplash.addActor(btn);

		lbl = new Label(StringClose, style);
		lbl.setX(btn.getX() + (btn.getWidth() - lbl.getWidth()) / 2);
		lbl.setY(btn.getY() + (btn.getHeight() - lbl.getHeight()) / 2 + ss*2);
		lbl.setTouchable(Touchable.disabled);
		grpSplash.addActor(lbl);

	}

	/**
	 * Pause toggle in the top-left corner. It is ignored while a splash or the stats panel is up,
	 * since those manage the paused flag themselves.
	 */
	public void InitButtonPause() {
		rect = new TextureRegion(imgButtonPause, 0, 0, 64, 64);
		btnPause = new Image(rect);
		btnPause.setWidth(bw);
		btnPause.setHeight(bh);
		btnPause.setX(ss * 2);
		btnPause.setY(H - btnPause.getHeight() - ss * 2);
		grpCtrl.addActor(btnPause);

		btnPause.addListener(new ClickListener() {
			public void clicked(InputEvent e, float x, float y) {
				str = e.getTarget().getName();

				if (!splash && !stats) {

					img = btnPause;
					PlaySound(SoundMenuSelect);
					paused = !paused;

					// The left half of the texture is the normal look and the right half the
					// paused look.
					rect = new TextureRegion(imgButtonPause, 0, 0, 64, 64);
					rect2 = new TextureRegion(imgButtonPause, 64, 0, 64, 64);

					if (paused) {
						img.setDrawable(new TextureRegionDrawable(
								new TextureRegion(rect2)));
					} else {
						img.setDrawable(new TextureRegionDrawable(
								new TextureRegion(rect)));
					}

				}
			}
		});

	}

	/**
	 * Music toggle placed right of the pause button, so btnPause must already exist; it flips
	 * musicPlay and swaps between the two halves of its texture.
	 */
	public void InitButtonMusic() {
		rect = new TextureRegion(imgButtonMusic, 0, 0, 64, 64);
		rect2 = new TextureRegion(imgButtonMusic, 64, 0, 64, 64);

		if (musicPlay)
			btnMusic = new Image(rect);
		else {
			btnMusic = new Image(rect2);
		}
		btnMusic.setWidth(bw);
		btnMusic.setHeight(bh);
		btnMusic.setX(btnPause.getX() + btnPause.getWidth() + ss * 2);
		btnMusic.setY(btnPause.getY());
		grpCtrl.addActor(btnMusic);

		btnMusic.addListener(new ClickListener() {
			public void clicked(InputEvent e, float x, float y) {
				str = e.getTarget().getName();

				if (!paused && !splash) {
					img = btnMusic;
					PlaySound(SoundMenuSelect);
					musicPlay = !musicPlay;

					rect = new TextureRegion(imgButtonMusic, 0, 0, 64, 64);
					rect2 = new TextureRegion(imgButtonMusic, 64, 0, 64, 64);
					if (musicPlay) {
						img.setDrawable(new TextureRegionDrawable(
								new TextureRegion(rect)));
					} else {
						img.setDrawable(new TextureRegionDrawable(
								new TextureRegion(rect2)));
					}
				}
			}
		});
	}

	/**
	 * Sound toggle placed under the pause button, so InitButtonPause must run first. It flips
	 * soundPlay, which PlaySound checks.
	 */
	public void InitButtonSound() {
		rect = new TextureRegion(imgButtonSound, 0, 0, 64, 64);
		if (!soundPlay)
			rect = new TextureRegion(imgButtonSound, 64, 0, 64, 64);
		btnSound = new Image(rect);
		btnSound.setWidth(bw);
		btnSound.setHeight(bh);
		btnSound.setX(ss * 2);
		btnSound.setY(btnPause.getY() - bh - ss * 2);
		grpCtrl.addActor(btnSound);

		btnSound.addListener(new ClickListener() {
			public void clicked(InputEvent e, float x, float y) {
				str = e.getTarget().getName();

				if (!paused && !splash) {
					img = btnSound;
					PlaySound(SoundMenuSelect);
					soundPlay = !soundPlay;

					rect = new TextureRegion(imgButtonSound, 0, 0, 64, 64);
					rect2 = new TextureRegion(imgButtonSound, 64, 0, 64, 64);
					if (soundPlay) {
						img.setDrawable(new TextureRegionDrawable(
								new TextureRegion(rect)));
					} else {
						img.setDrawable(new TextureRegionDrawable(
								new TextureRegion(rect2)));
					}
				}
			}
		});

	}

	/**
	 * Loads a fresh copy of the blast effect at the given point and adds it to masPar, where
	 * DrawParticles draws it until it completes.
	 */
	public void InitPar(float x, float y) {
		parEffect = new ParticleEffect();
		parEffect.load(Gdx.files.internal("data/particles/par1"),
				Gdx.files.internal("data/particles"));
		parEffect.setDuration(100);
		parEffect.setPosition(x, y);

		parEffect.start();
		masPar.add(parEffect);
	}

	/**
	 * Loads the five sound effects from internal files; dispose releases them.
	 */
	public void InitAudio() {

		SoundBlast = NewSound("data/sounds/blast.wav");
		SoundDrop = NewSound("data/sounds/drop.wav");
		SoundMenuEnter = NewSound("data/sounds/menuEnter.wav");
		SoundMenuSelect = NewSound("data/sounds/menuSelect.wav");
		SoundSplash = NewSound("data/sounds/splash.wav");

	}

	public Music NewMusic(String file) {
		return Gdx.audio.newMusic(Gdx.files.getFileHandle(file,
				Files.FileType.Internal));
	}

	/**
	 * Opens a sound from the app's internal assets.
	 */
	public Sound NewSound(String file) {
		return Gdx.audio.newSound(Gdx.files.getFileHandle(file,
				Files.FileType.Internal));
	}

	/**
	 * Builds a new level. Leftover effects are disposed first because each one holds its own
	 * loaded data.
	 */
	public void InitScreenGame() {

		// Removes effects still running from the previous board, since they would be drawn over
		// the new one.
		for (int i = 0; i < masPar.size; i++)
			masPar.get(i).dispose();
		masPar.clear();
		masTextScore.clear();

		// Order matters: InitTiles sets sx and sy, which item, border and tile placement use, and
		// InitButtonPause must come before InitButtonSound.
		InitBGGame();
		InitBGTime();
		InitTiles();
		InitItems();
		InitBorder();
		InitCollect();
		InitText();
		InitButtonPause();
		InitButtonSound();
		StartUp();
	}

	/**
	 * Resets the per-level timer and stats; score is not reset here, so it carries over from level
	 * to level.
	 */
	public void StartUp() {
		// Level 1 gets 121 seconds and level 150 gets 270.
		timeLevel = level + 120;
		timeLeft = timeLevel;
		scoreLevel = 0;
		itemsDelete = 0;
		statsItem = 0;

		// Starting with drop set runs one gravity pass on the new board, which ends in a match
		// scan; lines present at the start clear at once.
		drop = true;
		showStats = false;

		PlaySound(SoundDrop);
	}

	/**
	 * Stretches a 512 by 1024 region of the texture over the whole screen on the background stage.
	 */
	public void InitBG(Texture img) {
		rect = new TextureRegion(img, 0, 0, 512, 1024);
		actor = new Image(rect);
		actor.setWidth(W);
		actor.setHeight(H);
		stageBG.addActor(actor);
	}

	public void InitBGGame() {
		rect = new TextureRegion(imgBGGame, 0, 0, 512, 1024);
		actor = new Image(rect);
		actor.setWidth(W);
		actor.setHeight(H);
		stageBG.addActor(actor);
	}

	/**
	 * Shows the title image for the current language across 90% of the screen width near the top.
	 */
	public void InitTitle() {

		int row = 0;

		if (Lang == "en") {
			row = 0;
		}
		if (Lang == "ru") {
			row = 1;
		}

		rect = new TextureRegion(imgTitle, 0, row * 128, 512, 128);
		actor = new Image(rect);
		actor.setWidth(W * 0.9f);
		// 128 * W / 512 is the full-width height of the 512 by 128 region: W 480 gives 120, while
		// the width is 0.9 * 480 = 432.
		actor.setHeight(128f / (512f / W));
		actor.setX((W - actor.getWidth()) / 2);
		actor.setY(H - actor.getHeight() * 1.2f);
		stage.addActor(actor);
	}

	/**
	 * Advances obj.frame once every speed + 1 calls and wraps to 0 after the last frame. With
	 * speed 3, calls 1 to 3 raise countAni to 3 and call 4 resets it and moves to the next frame.
	 */
	public void Animate(GameObject obj, int speed) {
		if (obj.countAni < speed) {
			obj.countAni++;
		} else {
			obj.countAni = 0;

			if (obj.frame < (obj.frames - 1)) {
				obj.frame++;
			} else {
				obj.frame = 0;
			}
		}
	}

	/**
	 * Counts down the level timer and shows the lose splash when it reaches zero.
	 */
	public void CountTime() {

		curFrameTime = curFrameTime + dt;

		// Resetting to 0 drops the part of the frame time over one second, so each tick takes
		// slightly more than a second.
		if (curFrameTime > 1) {
			curFrameTime = 0;
			timeLeft--;

		}

		// ShowSplash sets paused, so this method is not called again until CloseSplash restarts
		// the level.
		if (timeLeft == 0) {
			ShowSplash("lose");
		}
	}

	/**
	 * Draws each running effect into the open batch and disposes finished ones.
	 */
	public void DrawParticles() {
		for (int i = 0; i < masPar.size; i++) {
			parEffect = masPar.get(i);

			if (!parEffect.isComplete()) {
				parEffect.draw(batch, dt);
			} else {
				// Each effect loaded its own texture in InitPar.
				parEffect.dispose();
				// The i-- keeps the loop from skipping the effect that moves into the removed
				// slot.
				masPar.removeIndex(i--);
			}

		}
	}

	/**
	 * Angle in degrees from the first point to the second, between -180 and 180.
	 */
	public float FindAngle(float x1, float y1, float x2, float y2) {
		return (float) (Math.atan2(y2 - y1, x2 - x1) * 180 / Math.PI);
	}

	/**
	 * Positions the field and creates one tile per cell. sx is the left edge, and sy is the
	 * distance from the screen top to the bottom edge of row 0.
	 */
	public void InitTiles() {
		sx = (W - fw * cellSize) / 2;
		sy = bh + 0.75f * cellSize + (H - fh * cellSize) / 2;
		// This assignment replaces the one above. For 480x800 with cellSize 56, sy = 800 - (28 -
		// 56 + 504) = 324, so row 0 is drawn at y 476, row 8 at y 28, and the field's bottom edge
		// sits half a cell above the screen bottom.
		sy = H - (cellSize / 2 - cellSize + fh * cellSize);

		masTiles.clear();

		n = 0;
		for (int y = 0; y < fh; y++) {
			for (int x = 0; x < fw; x++) {
				objTile = new GameObject();
				objTile.name = "imgTile" + masTiles.size;
				objTile.xp = x;
				objTile.yp = y;
				objTile.cell = fw * y + x;

				objTile.x = sx + x * cellSize;
				// Actor y counts up from the bottom while sy counts down from the top, so every
				// grid-to-screen conversion uses H - (sy + row * cellSize).
				objTile.y = H - (sy + y * cellSize);

				rect = new TextureRegion(imgTile, 0, 0, 64, 64);
				objTile.img = new Image(rect);
				objTile.img.setWidth(cellSize);
				objTile.img.setHeight(cellSize);
				objTile.img.setX(objTile.x);
				objTile.img.setY(objTile.y);
				grpTiles.addActor(objTile.img);

				masTiles.add(objTile);
			}
		}
	}

	/**
	 * Clears the cell arrays and fills every cell with a new random item in row order.
	 */
	public void InitItems() {
		masItems.clear();

		for (int i = 0; i < fw * fh; i++) {
			mas[i] = 0;
			items[i] = 0;
			items2[i] = 0;
		}

		for (int y = 0; y < fh; y++) {
			for (int x = 0; x < fw; x++) {
				AddItem(x, y);
			}
		}
	}

	/**
	 * Creates an item of random type at the given cell, records its type in items, puts its image
	 * on the board and appends it to masItems.
	 */
	public void AddItem(int xp, int yp) {

		obj = new GameObject();

		obj.id = idItem;
		obj.name = "item" + idItem;

		obj.width = cellSize;
		obj.height = cellSize;
		obj.xStart = sx + xp * cellSize;
		obj.yStart = H - (sy + yp * cellSize);
		obj.x = obj.xStart;
		obj.y = obj.yStart;
		obj.xp = xp;
		obj.yp = yp;
		obj.cell = fw * yp + xp;
		// The type picks the texture column, and the row is the chosen set.
		obj.type = (int) (Math.random() * maxItems) + 1;
		obj.speed = 8f;
		obj.speedChange = 4f;
		obj.countMove = 0;
		obj.countMoveMax = (int) (cellSize / obj.speedChange);

		obj.bonus = 0;
		obj.delete = false;

		// One roll in 30 can grant a bonus, then a value from 0 to maxBonus is drawn with 0
		// meaning none. About one item in 37.5 carries a bonus. Bonus icons sit in row 0 of the
		// items texture and item sprites in row set.
		if ((int) (Math.random() * 30) == 0) {
			obj.bonus = (int) (Math.random() * (maxBonus + 1));
		}

		// Writing the type here lets line checks see the new item at once.
		items[obj.cell] = obj.type;

		// Item sprites are 128-pixel regions: column type - 1, row set.
		rect = new TextureRegion(imgItems, (obj.type - 1) * 128, set * 128,
				128, 128);

		obj.img = new Image(rect);
		obj.img.setName(obj.name);
		obj.img.setWidth(obj.width);
		obj.img.setHeight(obj.height);
		obj.img.setX(obj.x);
		obj.img.setY(obj.y);
		grpItems.addActor(obj.img);

		if (obj.bonus > 0) {
			rect = new TextureRegion(imgItems, (obj.bonus - 1) * 128, 0, 128,
					128);
			obj.imgBonus = new Image(rect);
			obj.imgBonus.setWidth(obj.width / 2);
			obj.imgBonus.setHeight(obj.height / 2);
			PlaceBonus(obj);

			grpItems.addActor(obj.imgBonus);
		}

		masItems.add(obj);

		idItem++;

	}

	/**
	 * Puts the bonus icon in the item's bottom-right corner, inset by 2 * ss.
	 */
	public void PlaceBonus(GameObject obj) {
		obj.imgBonus
				.setX(obj.x + obj.width - obj.imgBonus.getWidth() - ss * 2);
		obj.imgBonus.setY(obj.y + ss * 2);
	}

	/**
	 * Frames the field with border tiles one cell thick.
	 */
	public void InitBorder() {

		rect = new TextureRegion(imgTile, 64, 0, 64, 64);
		// The top and bottom rows run from column -1 to fw, so they also cover the four corners;
		// the loop below adds the left and right sides row by row.
		for (int x = -1; x < fw + 1; x++) {
			img = new Image(rect);
			img.setWidth(cellSize);
			img.setHeight(cellSize);
			img.setX(sx + x * cellSize);
			img.setY(H - (sy - cellSize));
			grpBorder.addActor(img);

			img = new Image(rect);
			img.setWidth(cellSize);
			img.setHeight(cellSize);
			img.setX(sx + x * cellSize);
			img.setY(H - (sy + (fh * cellSize)));
			grpBorder.addActor(img);
		}

		for (int y = 0; y < fh; y++) {
			img = new Image(rect);
			img.setWidth(cellSize);
			img.setHeight(cellSize);
			img.setX(sx - cellSize);
			img.setY(H - (sy + y * cellSize));
			grpBorder.addActor(img);

			img = new Image(rect);
			img.setWidth(cellSize);
			img.setHeight(cellSize);
			img.setX(sx + (fw * cellSize));
			img.setY(H - (sy + y * cellSize));
			grpBorder.addActor(img);
		}

	}

	/**
	 * Resets the per-type counters and targets for the level and builds the row of collect icons
	 * with counter labels at the top.
	 */
	public void InitCollect() {
		count1 = 0;
		count2 = 0;
		count3 = 0;
		count4 = 0;
		count5 = 0;
		count6 = 0;

		// Integer maths: level 1 gives 89 / 150 = 0, so 10; level 75 gives 6675 / 150 = 44, so 54;
		// level 150 gives 99.
		num = level * 89 / maxLevel + 10;
		num1 = num;
		num2 = num;
		num3 = num;
		num4 = num;
		num5 = num;
		num6 = num;

		float w = 24 * ss;
		float step = 8 * ss;

		masCollect.clear();
		xPos = (W - (maxItems * (w + step)) + step) / 2;
		for (int i = 0; i < maxItems; i++) {
			obj = new GameObject();

			rect = new TextureRegion(imgItems, i * 128, set * 128, 128, 128);

			obj.img = new Image(rect);
			obj.img.setWidth(w);
			obj.img.setHeight(w);
			obj.img.setX(xPos + i * (obj.img.getWidth() + step));
			obj.img.setY(H - obj.img.getHeight() - ss * 2);

			grpCtrl.addActor(obj.img);

			if (i == 0)
				str = "0/" + num1;
			if (i == 1)
				str = "0/" + num2;
			if (i == 2)
				str = "0/" + num3;
			if (i == 3)
				str = "0/" + num4;
			if (i == 4)
				str = "0/" + num5;
			if (i == 5)
				str = "0/" + num6;

			obj.lbl = new Label(str, styleSmall);
			obj.lbl.setX(obj.img.getX()
					+ (obj.img.getWidth() - obj.lbl.getWidth()) / 2);
			obj.lbl.setY(obj.img.getY() - obj.lbl.getHeight() * 0.7f);
			grpCtrl.addActor(obj.lbl);

			masCollect.add(obj);
		}

	}

	/**
	 * Marks the tile under every item in masDelete as highlighted.
	 */
	public void HighlightTiles() {

		for (int i = 0; i < masDelete.size; i++) {
			HighlightTile(masDelete.get(i).cell, true);
		}

	}

	/**
	 * The top-left tile region is the normal look and the region below it the highlighted look;
	 * cell indexes masTiles directly.
	 */
	public void HighlightTile(int cell, boolean pointed) {
		objTile = masTiles.get(cell);

		if (!pointed)
			rect = new TextureRegion(imgTile, 0, 0, 64, 64);
		else {
			rect = new TextureRegion(imgTile, 0, 64, 64, 64);
		}

		objTile.img.setDrawable(new TextureRegionDrawable(new TextureRegion(
				rect)));
	}

	public void ClearHighlight() {
		for (int i = 0; i < masTiles.size; i++) {
			HighlightTile(masTiles.get(i).cell, false);
		}
	}

	/**
	 * The time bar spans the screen minus a button and 16 * ss on each side. Its fill is inset 2 *
	 * ss, and DrawTime scales the fill horizontally.
	 */
	public void InitBGTime() {

		actTimeBase = new Image(imgTimeBase);
		actTimeBase.setWidth(W - (bw + ss * 16) * 2);
		actTimeBase.setHeight(12 * ss);
		actTimeBase.setX(bw + ss * 16);
		actTimeBase.setY(H - bh * 2);
		stage.addActor(actTimeBase);

		actTimeScale = new Image(imgTimeScale);
		actTimeScale.setWidth(actTimeBase.getWidth() - ss * 4);
		actTimeScale.setHeight(actTimeBase.getHeight() - ss * 4);
		actTimeScale.setX(actTimeBase.getX() + ss * 2);
		actTimeScale.setY(actTimeBase.getY() + ss * 2);

		stage.addActor(actTimeScale);

	}

	/**
	 * Clears every item's delete flag so a new match pass starts unmarked.
	 */
	public void UncheckDeleteItems() {
		for (int i = 0; i < masItems.size; i++) {
			masItems.get(i).delete = false;
		}
	}

	/**
	 * Flood-fills same-type neighbours into masDelete. It checks the four neighbours of cell in
	 * items, then moves countItemsNear one step along masDelete and repeats from that entry.
	 */
	public void CheckDelete(int cell, int type) {
		found = false;
		yp = cell / fw;
		xp = cell - yp * fw;

		cellNear = cell - 1;
		// The xp checks keep a left or right neighbour from wrapping into the previous or next
		// row.
		if (xp > 0 && cellNear >= 0)
			CheckAddDelete(cellNear, type);

		cellNear = cell + 1;
		if (xp < fw - 1 && cellNear < mas.length)
			CheckAddDelete(cellNear, type);

		cellNear = cell - fw;
		if (yp > 0 && cellNear >= 0)
			CheckAddDelete(cellNear, type);

		cellNear = fw + cell;
		if (yp < fh - 1 && cellNear < mas.length)
			CheckAddDelete(cellNear, type);

		countItemsNear++;

		// Keeps walking while this step found something or entries remain that have not been
		// expanded yet.
		if (found || countItemsNear < masDelete.size)
			CheckDelete(masDelete.get(countItemsNear).cell, masDelete
					.get(countItemsNear).type);
	}

	/**
	 * Adds the item in cell to masDelete when its type matches and it is not listed already.
	 */
	public void CheckAddDelete(int cell, int type) {
		if (items[cell] == type) {
			if (!CheckRepeat(cell)) {
				id = GetItemID(cell);
				obj = masItems.get(id);
				obj.delete = true;

				masDelete.add(obj);
				found = true;
			}
		}
	}

	/**
	 * Returns the masItems index of the first item whose cell matches, or -1 when the cell has no
	 * item, as happens with cells emptied by a match before AddNew refills them.
	 */
	public int GetItemID(int cell) {
		int id = -1;

		for (int i = 0; i < masItems.size; i++) {
			if (masItems.get(i).cell == cell) {
				id = i;
				break;
			}
		}

		return id;
	}

	/**
	 * True if an item for this cell is already in masDelete.
	 */
	public boolean CheckRepeat(int cell) {
		boolean result = false;

		for (int i = 0; i < masDelete.size; i++) {
			if (masDelete.get(i).cell == cell) {
				result = true;

				break;
			}
		}

		return result;
	}

	/**
	 * One gravity step, run each frame while drop is set and no slide is running. Every item whose
	 * lower neighbour is empty moves down 8 pixels; the rest are snapped to their row.
	 */
	public void DropItems() {

		if (!drop)
			return;

		if (move)
			return;

		// Walking backwards visits the items added last first; on a board built by InitItems that
		// means lower rows before upper ones.
		for (int i = masItems.size - 1; i >= 0; i--) {
			obj = masItems.get(i);

			// The grid position comes from the pixel position and is truncated. With cellSize 56
			// and sy 324, y 468 gives (800 - 792) / 56 = 0, so the item still counts as row 0
			// until it reaches y 420, which is row 1.
			obj.xp = (int) ((obj.x - sx) / (obj.width));
			obj.yp = (int) ((H - (obj.y + sy)) / (obj.height));
			obj.cell = obj.yp * fw + obj.xp;

			if (obj.yp == fh - 1) {
				StopDrop(obj);
			} else {
				if (obj.yp + 1 < fh) {

					// The check looks only at the cell directly below; the bottom row was handled
					// above, so cell + fw stays in range.
					if (items[obj.cell + fw] == 0) {

						obj.y -= obj.speed;
						obj.drop = true;
						obj.img.setY(obj.y);
						if (obj.bonus > 0)
							obj.imgBonus.setY(obj.y + 2 * ss);

						// Clearing the item's own cell each step lets the item above start falling
						// at once.
						items[obj.cell] = 0;
					} else {
						StopDrop(obj);
					}
				}
			}
		}
		CheckDropEnd();
	}

	/**
	 * Ends a fall. It snaps the item to the row it has reached, recomputes its cell and writes its
	 * type back into items; items that were not falling are left as they are.
	 */
	public void StopDrop(GameObject obj) {

		if (obj.drop) {
			obj.drop = false;
			// obj.yp was set by DropItems from the position, so the snap lands on that row's exact
			// pixel position.
			obj.y = H - (sy + obj.yp * obj.height);

			obj.xp = (int) ((obj.x - sx) / (obj.width));
			obj.yp = (int) ((H - (obj.y + sy)) / (obj.height));
			obj.cell = obj.yp * fw + obj.xp;

			obj.img.setY(obj.y);
			items[obj.cell] = obj.type;
		}
	}

	/**
	 * Once nothing is falling, refills and rescans the board. The cascade repeats while matches
	 * keep appearing, and the level-end check runs every step.
	 */
	public void CheckDropEnd() {
		int count = 0;
		for (int i = 0; i < masItems.size; i++) {
			if (masItems.get(i).drop)
				count++;
		}

		// Order matters: SetFieldType rebuilds items from the settled items, AddNew fills empty
		// cells, and CheckLines with DeleteItems clears any new lines.
		if (count == 0) {
			drop = false;
			SetFieldType();
			AddNew();
			CheckLines();
			DeleteItems();
			// More than two entries means a line was removed, so drop is set again and the items
			// above fall into the gaps.
			if (masDelete.size > 2) {
				drop = true;
			}
		}

		CheckLevelEnd();
	}

	/**
	 * Writes each item's type into its cell. Cells with no item keep their value, so they must
	 * already have been set to 0.
	 */
	public void SetFieldType() {
		for (int i = 0; i < masItems.size; i++) {
			obj = masItems.get(i);
			items[obj.cell] = obj.type;

		}
	}

	/**
	 * Prints a cell array to standard output row by row for debugging.
	 */
	public void ShowMap(int[] mas) {
		String fieldString = "";

		for (int y = 0; y < fh; y++) {
			for (int x = 0; x < fw; x++) {
				fieldString = fieldString + mas[y * fw + x];
			}

			System.out.println(fieldString);
			fieldString = "";
		}

		System.out.println("");
	}

	/**
	 * Puts a new random item directly into each empty cell; new items appear in place rather than
	 * falling in from above.
	 */
	public void AddNew() {
		for (int y = 0; y < fh; y++) {
			for (int x = 0; x < fw; x++) {
				cell = y * fw + x;
				if (items[cell] == 0)
					AddItem(x, y);
			}
		}

	}

	/**
	 * Marks in items2 every cell that is part of a run of three or more equal, non-empty types
	 * along a row or column, then turns the marks into removals.
	 */
	public void CheckLines() {

		for (int i = 0; i < fw * fh; i++) {
			items2[i] = 0;
		}

		// Stopping at fw - 2 keeps cell + 2 in the same row. A run of four at x 0 to 3 matches the
		// windows at x 0 and x 1, so all four cells get marked.
		for (int x = 0; x < fw - 2; x++) {
			for (int y = 0; y < fh; y++) {
				cell = y * fw + x;
				if (items[cell] > 0 && items[cell] == items[cell + 1]
						&& items[cell] == items[cell + 2]) {
					items2[cell] = 1;
					items2[cell + 1] = 1;
					items2[cell + 2] = 1;
				}
			}
		}

		for (int x = 0; x < fw; x++) {
			for (int y = 0; y < fh - 2; y++) {
				cell = y * fw + x;
				if (items[cell] > 0 && items[cell] == items[cell + fw]
						&& items[cell] == items[cell + fw * 2]) {
					items2[cell] = 1;
					items2[cell + fw] = 1;
					items2[cell + fw * 2] = 1;
				}
			}
		}

		AddDelete();

	}

	/**
	 * Turns items2 marks into masDelete entries in row order, clearing each mark. A marked item
	 * carrying a bonus fires it, which can add items outside any line.
	 */
	public void AddDelete() {

		masDelete.clear();

		for (int y = 0; y < fh; y++) {
			for (int x = 0; x < fw; x++) {
				cell = y * fw + x;
				if (items2[cell] == 1) {
					items2[cell] = 0;

					id = GetItemID(cell);
					if (id >= 0) {
						obj = masItems.get(id);
						// A bonus earlier in the scan may have marked it already.
						if (!obj.delete) {
							obj.delete = true;
							masDelete.add(obj);
						}
						// A bonus fires whenever its cell is in a line, even if an earlier bonus
						// already marked the item. Items swept in by a bonus but not in a line do
						// not fire their own bonus.
						if (obj.bonus > 0)
							ActivateBonus(obj.bonus, obj.xp, obj.yp, obj.cell);
					}

				}
			}
		}

	}

	/**
	 * Creates a label showing scorePerItem one cell above the removed item; DrawTextScore animates
	 * it.
	 */
	public void AddTextScore(GameObject objItem){
		
	
			objTextScore = new GameObject();
			objTextScore.x = objItem.x;
			objTextScore.y = objItem.y + cellSize;
			objTextScore.count = 0;
			
			str = Integer.toString(scorePerItem);
			objTextScore.lbl = new Label(str, style);
			objTextScore.lbl.setX(objTextScore.x);
			objTextScore.lbl.setY(objTextScore.y);
			objTextScore.lbl.setTouchable(Touchable.disabled);
			
			grpCtrl.addActor(objTextScore.lbl);
			
			masTextScore.add(objTextScore);
	}
	
	/**
	 * Scores and removes the items in masDelete if there are at least three. It counts them per
	 * type, plays the blast sound once, and starts a particle effect and a floating score for
	 * each.
	 */
	public void DeleteItems() {

		scorePerClick = 0;
		countItemsNear = 0;

		if (masDelete.size > 2) {
			blast = false;

			// Points grow with the square of the group size: 3 items give 9, and 5 give 25. Each
			// item then shows 25 / 5 = 5.
			scorePerClick = (int) Math.pow(masDelete.size, 2);
			scorePerItem = scorePerClick / masDelete.size;

			score = score + scorePerClick;
			scoreLevel = scoreLevel + scorePerClick;

			// Walking backwards lets removeIndex drop entries without shifting the ones still to
			// be checked.
			for (int i = masItems.size - 1; i >= 0; i--) {
				obj = masItems.get(i);

				if (obj.delete) {
					items[obj.cell] = 0;
					itemsDelete++;

					if (obj.type == 1)
						count1++;
					if (obj.type == 2)
						count2++;
					if (obj.type == 3)
						count3++;
					if (obj.type == 4)
						count4++;
					if (obj.type == 5)
						count5++;
					if (obj.type == 6)
						count6++;

					// The blast flag limits the sound to the first removed item of the call.
					if (soundPlay && !blast) {
						SoundBlast.play();
						blast = true;
					}

					grpItems.removeActor(obj.img);
					if (obj.bonus > 0) {
						grpItems.removeActor(obj.imgBonus);
					}

					AddBlast(obj.x, obj.y);
					AddTextScore(obj);

					masItems.removeIndex(i);
				}
			}
		}
		
		
		// Renumbers ids and names to match the new indices after the removals.
		RecalcId();
	}

	/**
	 * Sets each item's id to its masItems index and its name to "item" plus that index.
	 */
	public void RecalcId() {
		for (int i = 0; i < masItems.size; i++) {
			masItems.get(i).id = i;
			masItems.get(i).name = "item" + i;
		}
	}

	/**
	 * Applies a bonus at the given cell. Bonuses 2 to 4 add the affected items to masDelete
	 * through AddDeleteBonus, which skips empty cells and items already listed.
	 */
	public void ActivateBonus(int bonus, int xp, int yp, int cell) {
		int countSmash = 0;

		masSmash.clear();

		numCount = 0;

		if (bonus == 1) {
			// Extra time
			numBonus = 20;
			// The bar's full value is reset too, so it shows full after the bonus.
			timeLeft = timeLeft + numBonus;
			timeLevel = timeLeft;
		}
		if (bonus == 2) {

			// Power Bomb
			numBonus = 1;

			xStart = -numBonus;
			xEnd = numBonus;
			yStart = -numBonus;
			yEnd = numBonus;

			// Clips the 3x3 square at the field edges: at xp 0, xStart becomes 0 and at xp 7, xEnd
			// becomes 0, so the square never wraps into a neighbouring row.
			if (xp < numBonus)
				xStart = -xp;
			if (xp > fw - numBonus - 1)
				xEnd = fw - xp - 1;
			if (yp < numBonus)
				yStart = -yp;
			if (yp > fh - numBonus - 1)
				yEnd = fh - yp - 1;

			for (int y = yStart; y <= yEnd; y++) {
				for (int x = xStart; x <= xEnd; x++) {
					// Offsets are added to cell: for cell 9 (x 1, y 1) the square covers cells 0,
					// 1, 2, 8, 9, 10, 16, 17 and 18.
					int cellNear = fw * y + cell + x;

					AddDeleteBonus(cellNear);

				}
			}

		}

		if (bonus == 3) {
			// Power missile
			numBonus = 5;

			for (int i = 0; i < fw * fh; i++) {
				masSmash.add(masTiles.get(i).cell);
			}

			if (numBonus > masSmash.size) {
				numBonus = masSmash.size;
			}

			// Draws numBonus distinct cells by removing each pick from masSmash.
			while (countSmash < numBonus) {
				countSmash++;

				rnd = (int) (Math.random() * masSmash.size);
				AddDeleteBonus(masSmash.get(rnd));

				masSmash.removeIndex(rnd);
			}

		}
		if (bonus == 4) {
			// Clear row and column
			for (int i = 0; i < fw; i++) {
				// The row and column cross at the bonus cell; the delete flag keeps it from being
				// listed twice.
				AddDeleteBonus(yp * fw + i);
			}

			for (int i = 0; i < fh; i++) {
				AddDeleteBonus(i * fw + xp);
			}

		}

		numCount = 0;
		bonusActive = false;
	}

	/**
	 * Marks the item in cell for removal unless the cell is empty or the item is already marked.
	 */
	public void AddDeleteBonus(int cell) {
		id = GetItemID(cell);
		if (id >= 0) {
			obj2 = masItems.get(id);
			if (!obj2.delete) {
				obj2.delete = true;
				masDelete.add(obj2);
			}
		}

	}

	/**
	 * Prints the tiles' type values row by row for debugging.
	 */
	public void ShowTiles() {

		String fieldString = "";

		for (int y = 0; y < fh; y++) {
			for (int x = 0; x < fw; x++) {
				objTile = masTiles.get(y * fw + x);
				fieldString = fieldString + objTile.type;
			}

			System.out.println(fieldString);
			fieldString = "";
		}

		System.out.println("");
	}

	/**
	 * Integer percentage of time left: 60 of 121 seconds gives 6000 / 121 = 49, so the fill is
	 * scaled to 0.49. The guard avoids dividing by zero.
	 */
	public void DrawTime() {

		if (timeLevel > 0)
			timeProc = timeLeft * 100 / timeLevel;

		actTimeScale.setScaleX(timeProc / 100f);

	}

	public void DrawItems() {

		if (!move || drop)
			return;

		for (int i = 0; i < masItems.size; i++) {
			obj = masItems.get(i);

			if (!obj.move)
				continue;

			// countMove only grows, so the slide ends after cellSize / 4 frames, which is 14
			// frames for a 56-pixel cell.
			if (obj.countMove > -cellSize && obj.countMove < cellSize) {
				if (dirX != 0 && dirY == 0) {

					obj.x += dirX * obj.speedChange;

				}

				if (dirY != 0 && dirX == 0) {

					obj.y += dirY * obj.speedChange;

				}

				obj.img.setX(obj.x);
				obj.img.setY(obj.y);

				if (obj.bonus > 0) {
					obj.imgBonus.setX(obj.x + obj.width
							- obj.imgBonus.getWidth() - ss * 2);
					obj.imgBonus.setY(obj.y + ss * 2);
				}

				// Counting by the step size ends exactly on one cell, since cellSize is a multiple
				// of 8.
				obj.countMove += obj.speedChange;
			}

			else {
				obj.countMove = 0;
				obj.move = false;

				// The grid position is recomputed from pixels. For the item pushed off the board
				// it lies outside the field, and the wrap below replaces it.
				obj.xp = (int) ((obj.x - sx) / cellSize);
				obj.yp = (int) ((H - (obj.y + sy)) / cellSize);
				obj.cell = obj.yp * fw + obj.xp;

				ClearHighlight();
			}

		}
		int count = 0;
		for (int i = 0; i < masItems.size; i++) {
			if (masItems.get(i).move)
				count++;
		}

		if (count == 0) {

			// The item pushed off one end of the line wraps around to the other end
			if (dirX != 0 && dirY == 0) {

				// Moving right, the item from the last column goes to column 0 of the same row; in
				// row 3, cell 31 moves to tile 24.
				if (dirX == 1) {
					obj = masItems.get(idChange);
					objTile = masTiles.get(idMove * fw);
				}
				if (dirX == -1) {
					obj = masItems.get(idChange);
					objTile = masTiles.get(idMove * fw + fw - 1);
				}
			}

			if (dirX == 0 && dirY != 0) {

					if (dirY == 1) {
						obj = masItems.get(idChange);
						// dirY 1 moves items up the screen, so the top item goes to the bottom
						// tile of the column, and dirY -1 sends the bottom item to the top.
						objTile = masTiles.get(fw * fh - fw + idMove);
					}
					if (dirY == -1) {
						obj = masItems.get(idChange);
						objTile = masTiles.get(idMove);
					}

			}

			if (dirX != 0 || dirY != 0) {

				obj.xp = objTile.xp;
				obj.yp = objTile.yp;
				obj.cell = objTile.cell;

				obj.x = objTile.x;
				obj.y = objTile.y;

				obj.img.setX(obj.x);
				obj.img.setY(obj.y);

				if (obj.bonus > 0) {
					PlaceBonus(obj);
				}

				// The wrapped item's cell is written here because SetFieldType does not clear the
				// cell it left.
				items[obj.cell] = obj.type;

			}

			// A slide is kept even when it makes no line; matches are scanned, removed and
			// followed by a gravity pass.
			SetFieldType();

			UncheckDeleteItems();
			CheckLines();
			DeleteItems();

			// Setting drop before clearing move means the next frame runs DropItems and not
			// another slide step.
			drop = true;

			move = false;

			PlaySound(SoundDrop);

		}

	}

	/**
	 * Places a blast effect at the centre of the cell whose bottom-left corner is given.
	 */
	public void AddBlast(float xPos, float yPos) {

		InitPar(cellSize / 2 + xPos, cellSize / 2 + yPos);

	}

	/**
	 * Counts the stats panel figures up over about 30 frames each, in turn: items, level score,
	 * then time bonus. After the third it adds the total-score label.
	 */
	public void DrawStats() {

		int stepCount = 30;

		if (SplashStatus == "stats") {

			if (statsItem == 0) {
				// With 45 items removed, each frame adds 1.5. A zero value fails the comparison at
				// once and moves straight to the next figure.
				inc = (float) itemsDelete / stepCount;

				if (countItemsDelete + inc < itemsDelete) {
					countItemsDelete += inc;

				} else {
					statsItem++;
					countItemsDelete = itemsDelete;

				}

			}

			if (statsItem == 1) {
				inc = (float) scoreLevel / stepCount;

				if (countScoreLevel + inc < scoreLevel) {
					countScoreLevel += inc;
				} else {
					statsItem++;
					countScoreLevel = scoreLevel;
				}
			}

			if (statsItem == 2) {
				inc = (float) timeBonus / stepCount;

				if (countTimeBonus + inc < timeBonus) {
					countTimeBonus += inc;
				} else {
					statsItem++;
					countTimeBonus = timeBonus;
				}
			}

			// Runs on every later frame, so the total label is added to the group again each
			// frame.
			if (statsItem == 3) {

				grpSplash.addActor(lblStatsTotalScore);

			}

			lblStatsItems.setText(Integer.toString((int) (countItemsDelete)));
			lblStatsTimeBonus.setText(Integer.toString((int) (countTimeBonus)));
			lblStatsScore.setText(Integer.toString((int) (countScoreLevel)));

		}

	}

	/**
	 * Raises each score label 0.5 pixel per frame and removes it after cellSize frames. With a
	 * 56-pixel cell it rises 28 pixels.
	 */
	public void DrawTextScore() {

		for (int i = 0; i < masTextScore.size; i++) {
			GameObject obj = masTextScore.get(i);

			obj.y = (float) (obj.y + 0.5);

			obj.count++;


			obj.lbl.setY(obj.y);
			// The i-- keeps the next label from being skipped after removeIndex.
			if (obj.count >= cellSize ) {
				
				grpCtrl.removeActor(obj.lbl);
				masTextScore.removeIndex(i--);
			}

		}

	}

	/**
	 * Draws the background, then the board during play, then the UI stage. Game logic then runs
	 * between the batch's begin and end, because particles draw into that batch.
	 */
	@Override
	public void render() {

		dt = Gdx.graphics.getDeltaTime();
		curFrame += dt;

		mouseX = input.getX();
		mouseY = input.getY();

		gl = Gdx.graphics.getGL20();
		gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		cam.update();
		
		
		stageBG.act(dt);
		stageBG.draw();

		// The board stage is only acted on and drawn during play; its items stay in their groups
		// on other screens.
		if (status.equals("game")) {
			stage2.act(dt);
			stage2.draw();

		}
		stage.act(dt);
		stage.draw();

		// Logic runs after the stages have drawn, so actor changes made here show on the next
		// frame.
		batch.getProjectionMatrix().set(cam.combined);
		batch.begin();

		if (status == "game")
			DrawScreenGame();

		batch.end();

	}

	/**
	 * While paused, nothing but DrawStats runs, which lets the stats count-up animate behind its
	 * panel.
	 */
	public void DrawScreenGame() {

		if (!paused) {
			CountTime();
			CheckControls();
			DropItems();
			DrawItems();
			DrawTime();
			DrawParticles();
			DrawText();
			DrawTextScore();
		}
		// DrawStats only draws while SplashStatus is "stats".
		DrawStats();

	}

	/**
	 * Refreshes the score text and each counter as removed/target, recentring each counter under
	 * its icon.
	 */
	public void DrawText() {

		lblScore.setText(StringScore + ": " + Integer.toString(score));

		for (int i = 0; i < maxItems; i++) {

			objCol = masCollect.get(i);

			if (i == 0)
				objCol.lbl.setText(count1 + "/" + num1);
			if (i == 1)
				objCol.lbl.setText(count2 + "/" + num2);
			if (i == 2)
				objCol.lbl.setText(count3 + "/" + num3);
			if (i == 3)
				objCol.lbl.setText(count4 + "/" + num4);
			if (i == 4)
				objCol.lbl.setText(count5 + "/" + num5);
			if (i == 5)
				objCol.lbl.setText(count6 + "/" + num6);

			objCol.lbl.setX(objCol.img.getX()
					+ (objCol.img.getWidth() - objCol.lbl.getWidth()) / 2);

		}

	}

	public void DrawScreenScore() {

	}

	public void DrawScreenOptions() {

	}

	public void DrawScreenHelp() {

	}

	public void DrawScreenCredits() {

	}

	/**
	 * Centres the help lines around mid-screen, two label heights apart, then adds the credit
	 * lines at the bottom.
	 */
	public void InitTextHelp() {

		for (int i = 0; i < masHelp.size; i++) {
			str = masHelp.get(i);

			yStart = (int) ((masHelp.size * font.getLineHeight()) / 2);

			lbl = new Label(str, style);
			lbl.setX((W - lbl.getWidth()) / 2);
			lbl.setY(yStart
					+ (H - lbl.getHeight() - i * lbl.getHeight() * 2) / 2);
			lbl.setTouchable(Touchable.disabled);
			stage.addActor(lbl);

		}

		InitTextCredits();
	}

	/**
	 * Two centred lines near the bottom of the screen, the first highest.
	 */
	public void InitTextCredits() {

		Array<String> masCredits = new Array<String>();

		masCredits.add(StringAuthor + " (c) 2017");
		masCredits.add("www.studio.example");

		for (int i = 0; i < masCredits.size; i++) {
			str = masCredits.get(i);

			lbl = new Label(str, style);
			lbl.setX((W - lbl.getWidth()) / 2);
			lbl.setY(lbl.getHeight() * 2- i * lbl.getHeight());
			lbl.setTouchable(Touchable.disabled);
			stage.addActor(lbl);

		}
	}

	/**
	 * Handles keyboard shortcuts, then records where a new touch starts so fling can compare its
	 * end cell with it.
	 */
	public void CheckControls() {

		// Debug keys: level switch, restart, instant level completion
		if (input.isKeyJustPressed(Input.Keys.P)) {
			if (level < maxLevel) {
				level++;
				InitScreen();
			}
		}

		if (input.isKeyJustPressed(Input.Keys.O)) {
			if (level > 1) {
				level--;
				InitScreen();
			}
		}

		if (input.isKeyJustPressed(Input.Keys.Z)) {
			InitScreen();
		}

		// Held X sets every counter to its target, so CheckLevelEnd opens the stats panel.
		if (input.isKeyPressed(Input.Keys.X)) {
			count1 = num1;
			count2 = num2;
			count3 = num3;
			count4 = num4;
			count5 = num5;
			count6 = num6;
			CheckLevelEnd();
		}

		// No new touch starts while items fall or slide, so its fling finds no start cell.
		if (drop || move) {
			if (input.justTouched()) {
				objMouse.xpPre = -1;
				objMouse.ypPre = -1;
			}
			return;
		}

		// The touch-down cell is stored as the previous position, and the item under it, kept in
		// obj, picks the row or column fling slides.
		if (input.justTouched()) {
			GetMousePos();

			objMouse.xpPre = objMouse.xp;
			objMouse.ypPre = objMouse.yp;
			objMouse.cellPre = objMouse.cell;

			if (InsideMap()) {
				// fling reads obj.xp and obj.yp, so obj must still hold this item when the fling
				// arrives.
				obj = masItems.get(GetItemID(objMouse.cell));
				countItemsNear = 0;
				touch = true;
			}
		}

		// Releasing the touch re-arms fling: startMove blocks a second slide during one touch.
		if (!input.isTouched()) {
			touch = false;
			startMove = false;
		}
	}

	/**
	 * Converts the last polled pointer position, which counts down from the top of the screen,
	 * into a grid cell.
	 */
	public void GetMousePos() {

		objMouse.x = mouseX;
		objMouse.y = mouseY;

		objMouse.xp = (int) ((objMouse.x - sx) / cellSize);
		// With sy 324 and cellSize 56, a touch at y 300 gives (300 - 324 + 56) / 56 = 0, so row 0,
		// whose top edge is at y 268.
		objMouse.yp = (int) ((objMouse.y - sy + cellSize) / cellSize);
		objMouse.cell = objMouse.yp * fw + objMouse.xp;
	}

	/**
	 * True when the pointer lies within the field, in top-down screen coordinates: x from sx to sx
	 * + fw cells, y from sy - cellSize down through fh cells.
	 */
	public boolean InsideMap() {
		return mouseX > sx && mouseX < (sx + fw * cellSize)
				&& mouseY > (sy - cellSize)
				&& mouseY < ((sy - cellSize) + fh * cellSize);
	}

	/**
	 * The level is complete when every type has reached its target; showStats makes the panel open
	 * only once.
	 */
	public void CheckLevelEnd() {
		boolean end = false;

		if (count1 >= num1 && count2 >= num2 && count3 >= num3 && count4 >= num4
				&& count5 >= num5 && count6 >= num6) {
			end = true;
		}

		// SplashStatus "stats" tells DrawStats to animate and tells CloseSplash to advance the
		// level.
		if (end && !showStats) {
			showStats = true;
			SplashStatus = "stats";
			ShowStats();
		}

	}

	/**
	 * Pauses play, adds the time bonus to the score and opens the stats panel.
	 */
	public void ShowStats() {

		paused = true;
		stats = true;

		countGoldLevel = 0;
		countScoreLevel = 0;
		countItemsDelete = 0;
		countTimeBonus = 0;
		// The bonus is one point per second left, so finishing with 40 seconds adds 40.
		timeBonus = timeLeft;

		score = score + timeBonus;

		InitStats();
		PlaySound(SoundSplash);
		
		if (android) {
			implementation.ShowAds(true);
		}
	}

	/**
	 * Builds the stats panel: a centred 220 by 250 (times ss) image with a title, three label and
	 * value rows 24 * ss apart, and a close button.
	 */
	public void InitStats() {

		grpSplash.clear();

		paused = true;

		imgStats = new Image(imgSplash);
		imgStats.setWidth(220 * ss);
		imgStats.setHeight(250 * ss);
		imgStats.setX((W - imgStats.getWidth()) / 2);
		imgStats.setY((H - imgStats.getHeight()) / 2);

		grpSplash.addActor(imgStats);

		InitButtonClose(imgStats);

		// Title Stats

		lbl = new Label(StringLevelStats + ":", style);
		lbl.setX(imgStats.getX() + (imgStats.getWidth() - lbl.getWidth()) / 2);
		lbl.setY(imgStats.getY() + imgStats.getHeight() - 3 * lbl.getHeight());
		grpSplash.addActor(lbl);

		xPos = imgStats.getX() + 20 * ss;
		yPos = lbl.getY() - lbl.getHeight();
		int xPosData = (int) (150 * ss);

		int startNew = (int) (24 * ss);
		int space = (int) (24 * ss);

		// Items
		lbl = new Label(StringItems + ":", style);
		lbl.setX(xPos);
		lbl.setY(yPos - startNew);
		grpSplash.addActor(lbl);

		lblStatsItems = new Label("0", style);
		lblStatsItems.setX(xPos + xPosData);
		lblStatsItems.setY(yPos - startNew);
		grpSplash.addActor(lblStatsItems);

		// Level Score

		startNew = startNew + space;

		lbl = new Label(StringLevelScore + ":", style);
		lbl.setX(xPos);
		lbl.setY(yPos - startNew);
		grpSplash.addActor(lbl);

		lblStatsScore = new Label("0", style);
		lblStatsScore.setX(xPos + xPosData);
		lblStatsScore.setY(yPos - startNew);
		grpSplash.addActor(lblStatsScore);

		// Time Bonus

		startNew = startNew + space;

		lbl = new Label(StringTimeBonus + ":", style);
		lbl.setX(xPos);
		lbl.setY(yPos - startNew);
		grpSplash.addActor(lbl);

		lblStatsTimeBonus = new Label("0", style);
		lblStatsTimeBonus.setX(xPos + xPosData);
		lblStatsTimeBonus.setY(yPos - startNew);
		grpSplash.addActor(lblStatsTimeBonus);

		// Positioned now but added to the panel only when DrawStats finishes counting.
		lblStatsTotalScore = new Label(StringTotalScore + ": " + score, style);
		lblStatsTotalScore.setX(imgStats.getX()
				+ (imgStats.getWidth() - lblStatsTotalScore.getWidth()) / 2);
		lblStatsTotalScore.setY(lblStatsTimeBonus.getY() - 1.5f
				* lblStatsTotalScore.getHeight());

	}

	/**
	 * Shows a result panel for "win", "lose" or "end" with a message, the score on a win, and a
	 * close button; play stays paused until it closes.
	 */
	public void ShowSplash(String result) {

		SplashStatus = result;

		grpSplash.clear();

		PlaySound(SoundSplash);
		// splash blocks the menu, pause, sound and music buttons until CloseSplash clears it.
		paused = true;
		splash = true;

		img = new Image(imgSplash);
		img.setWidth(200 * ss);
		img.setHeight(150 * ss);
		img.setX((W - img.getWidth()) / 2);
		img.setY((H - img.getHeight()) / 2);

		grpSplash.addActor(img);

		if (Lang == "en") {
			if (result == "win")
				str = "LEVEL DONE!";
			if (result == "lose")
				str = "TIME IS OUT";
			if (result == "end")
				str = "GAME OVER!";
		}

		if (Lang == "ru") {
			if (result == "win")
				str = "УРОВЕНЬ ПРОЙДЕН";
			if (result == "lose")
				str = "ПОПРОБУЙТЕ СНОВА";
			if (result == "end")
				str = "ИГРА ОКОНЧЕНА";
		}

		lbl = new Label(str, style);
		lbl.setX(img.getX() + (img.getWidth() - lbl.getWidth()) / 2);
		lbl.setY(img.getY() + img.getHeight() - lbl.getHeight() * 2);
		lbl.setTouchable(Touchable.disabled);
		grpSplash.addActor(lbl);

		if (result == "win") {

			str = StringScore + ": " + score;

			lbl = new Label(str, style);
			lbl.setX(img.getX() + (img.getWidth() - lbl.getWidth()) / 2);
			lbl.setY(img.getY() + img.getHeight() - 4 * lbl.getHeight());
			lbl.setTouchable(Touchable.disabled);
			grpSplash.addActor(lbl);

		}

		// The left half of the button texture serves as the button's look.
		rect = new TextureRegion(imgButtonBG, 0, 0, imgButtonBG.getWidth() / 2,
				imgButtonBG.getHeight());
		rect2 = new TextureRegion(imgButtonBG, imgButtonBG.getWidth() / 2, 0,
				imgButtonBG.getWidth() / 2, imgButtonBG.getHeight());

		btn = new Image(rect);
		btn.setWidth(btnWidth);
		btn.setHeight(btnHeight);
		btn.setX(img.getX() + (img.getWidth() - btn.getWidth()) / 2);
		btn.setY(img.getY() + btn.getHeight() * 0.7f);

		btn.addListener(new ClickListener() {
			public void clicked(InputEvent e, float x, float y) {
				str = e.getTarget().getName();
				PlaySound(SoundMenuSelect);
				CloseSplash();

			}
		});
		grpSplash.addActor(btn);

		lbl = new Label(StringClose, style);
		lbl.setX(btn.getX() + (btn.getWidth() - lbl.getWidth()) / 2);
		lbl.setY(btn.getY() + (btn.getHeight() - lbl.getHeight()) / 2 + ss*2);
		lbl.setTouchable(Touchable.disabled);
		grpSplash.addActor(lbl);

		if (android) {
			implementation.ShowAds(true);
		}

	}

	/**
	 * Closes any panel, unpauses and rebuilds the screen. After the stats panel it saves the score
	 * and unlocks the next level; after a lose panel the same level starts again.
	 */
	public void CloseSplash() {

		paused = false;
		splash = false;
		stats = false;
		PlaySound(SoundMenuSelect);

		// Clearing SplashStatus keeps a later close from counting the level twice.
		if (SplashStatus == "stats") {

			SplashStatus = "";

			SaveScores();

			// At the last level there is no next level, so the scores screen opens instead.
			if (level < maxLevel) {
				level++;
				GetLevelGroup();
				SaveInfo();
			} else {
				status = "scores";
			}

		}

		if (android) {
			implementation.ShowAds(false);
		}

		// With status still "game", this builds a fresh board and StartUp resets the timer.
		InitScreen();
	}

	/**
	 * Logs a value with an empty tag.
	 */
	public void log(int input) {
		Gdx.app.log("", Integer.toString(input));
	}

	public void log(float input) {
		Gdx.app.log("", Float.toString(input));
	}

	public void log(String input) {
		Gdx.app.log("", input);
	}

	/**
	 * Sets the batch to pixel coordinates of the new size.
	 */
	@Override
	public void resize(int width, int height) {
		batch.getProjectionMatrix().setToOrtho2D(0, 0, width, height);

	}

	@Override
	public void pause() {

	}

	@Override
	public void resume() {
	}

	/**
	 * The back key quits the app from the main menu and returns to the menu from every other
	 * screen. It never consumes the event.
	 */
	@Override
	public boolean keyDown(int key) {

		if (key == Input.Keys.BACK)
			if (status.equals("menu"))
				System.exit(0);
			else {
				if (status.equals("select")) {
					ExitToMenu();
				} else {
					if (!status.equals("menu")) {

						ExitToMenu();

					}
				}

			}
		return false;

	}

	@Override
	public boolean keyTyped(char arg0) {
		return false;
	}

	@Override
	public boolean keyUp(int arg0) {
		return false;
	}

	/**
	 * Passes raw touches to both stages; they are not input processors themselves, so this is how
	 * their actors receive clicks.
	 */
	@Override
	public boolean touchDown(int x, int y, int pointer, int btn) {
		stage.touchDown(x, y, pointer, btn);
		stage2.touchDown(x, y, pointer, btn);
		return false;
	}

	@Override
	public boolean touchUp(int x, int y, int pointer, int btn) {
		stage.touchUp(x, y, pointer, btn);
		stage2.touchUp(x, y, pointer, btn);

		return false;
	}

	@Override
	public boolean touchDragged(int x, int y, int pointer) {

		stage.touchDragged(x, y, pointer);
		stage2.touchDragged(x, y, pointer);
		return false;
	}

	@Override
	public boolean scrolled(float amountX, float amountY) {
		return false;
	}

	@Override
	public boolean touchDown(float x, float y, int pointer, int button) {
		return false;
	}

	@Override
	public boolean tap(float x, float y, int count, int button) {

		return false;
	}

	@Override
	public boolean longPress(float x, float y) {
		return false;
	}

	/**
	 * Starts a one-cell slide of the touched item's row or column. The direction comes from where
	 * the pointer is now, compared with the touch-down cell.
	 */
	@Override
	public boolean fling(float deltaX, float deltaY, int button) {

		GetMousePos();

		// A fling that ends off the field, lands in the start cell, or comes during a fall, a
		// slide or an already-used touch is ignored.
		if (!InsideMap() || drop || move || startMove
				|| (objMouse.cell == objMouse.cellPre))
			return false;

		dirX = 0;
		dirY = 0;

		// Same row: a move right gives dirX 1. A touch at (2, 3) released at (5, 3) slides row 3
		// right by one cell.
		if (objMouse.yp == objMouse.ypPre) {
			if (objMouse.xp - objMouse.xpPre > 0) {
				dirX = 1;
			} else {
				dirX = -1;
			}

		}

		// Same column: a move to a higher row number is downward on screen, which is dirY -1 in
		// the upward y of actors. If both row and column changed, both directions stay 0 and
		// nothing moves.
		if (objMouse.xp == objMouse.xpPre) {

			if (objMouse.yp - objMouse.ypPre > 0) {
				dirY = -1;
			} else {
				dirY = 1;
			}

		}

		// The row comes from the item touched at touch-down, and idChange is the item at the end
		// the row moves toward.
		if (dirX != 0 && dirY == 0) {
			idMove = obj.yp;
			move = true;
			startMove = true;

			if (dirX == 1) {
				idChange = GetItemID(idMove * fw + fw - 1);
			}
			if (dirX == -1) {
				idChange = GetItemID(idMove * fw);
			}

			// Every item in that row is flagged; DrawItems moves only flagged items.
			for (int i = 0; i < masItems.size; i++) {

				if (masItems.get(i).yp == obj.yp) {
					masItems.get(i).move = true;
				}

			}

		}

		if (dirX == 0 && dirY != 0) {

			idMove = obj.xp;
			move = true;
			startMove = true;

			if (dirY == 1) {
				idChange = GetItemID(idMove);
			}
			if (dirY == -1) {
				idChange = GetItemID(fw * fh - fw + idMove);
			}

			for (int i = 0; i < masItems.size; i++) {

				if (masItems.get(i).xp == obj.xp) {
					masItems.get(i).move = true;
				}
			}
		}

		return false;
	}

	@Override
	public boolean pan(float x, float y, float deltaX, float deltaY) {

		if (status.equals("game")) {

		}

		return false;
	}

	@Override
	public boolean panStop(float x, float y, int pointer, int button) {
		return false;
	}

	@Override
	public boolean zoom(float originalDistance, float currentDistance) {

		if (status.equals("game")) {

		}

		return false;
	}

	@Override
	public boolean pinch(Vector2 initialFirstPointer,
			Vector2 initialSecondPointer, Vector2 firstPointer,
			Vector2 secondPointer) {
		return false;
	}

	@Override
	public void pinchStop() {
	}

	@Override
	public boolean mouseMoved(int arg0, int arg1) {
		return false;
	}

}
