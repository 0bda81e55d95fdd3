/*
 * Runs the game on one full-screen canvas: a thread started by the constructor calls updateState
 * and repaint about every 100 ms, and keyPressed stores one translated action in keyAction, which
 * the handlers consume by resetting it to 0. screenId picks the screen; screen 104 runs one stage
 * of enterScreen(nextScreenId) per paint, and releaseScreen drops what a screen loaded. On screen
 * 105, scene selects the home grid, calls, profiles, date talks, story events or one of three work
 * minigames, and several of these advance and pay out inside their draw methods. saveProgress and
 * enterScreen(108) write and read the saved state in one fixed order.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * 游戏主画布类
 * 负责管理游戏的主循环、屏幕绘制和输入处理
 */
public final class GameCanvas extends Canvas implements Runnable {

    public static String gameCodeA = "005";
    public static String gameCodeB = "006";

    // 拼接出的代码串未被使用
    static {
        new StringBuffer().append("531554").append(gameCodeA).toString();
        new StringBuffer().append("5G0006554").append(gameCodeA).toString();
        new StringBuffer().append("HDGL554").append(gameCodeA).toString();
        new StringBuffer().append("J 240554").append(gameCodeB).toString();
        new StringBuffer().append("DG0006554").append(gameCodeB).toString();
    }

    // 隐藏时的暂停标志
    public boolean wasHidden = false;
    /**
     * Set by hideNotify, and only while screen 105 is shown. While it is true, paint shows the
     * black pause screen and updateState does nothing but wait in resumeMusic for the right soft
     * key.
     */
    public boolean pauseOnHide = false;

    /**
     * 屏幕ID定义
     */
    private static final int SCREEN_MAIN_MENU = 101; // 主菜单
    /**
     * Other screens use bare numbers in the switches: 99 (sets musicOn from the soft keys), 100
     * (paint and keys go to viewport), 104 (the stage loader), 107 (ending), 108 (loading a save,
     * which finishes as 105) and 110 (exit confirm).
     */
    private static final int SCREEN_SETTINGS = 106; // 设置屏幕
    private static final int SCREEN_HELP = 103; // 帮助屏幕
    private static final int SCREEN_ABOUT = 102; // 关于屏幕
    private static final int SCREEN_GAME = 105; // 游戏屏幕
    private static final int SCREEN_WAP_PROMO = 112; // WAP推广屏幕

    /**
     * 当前场景ID
     */
    public int scene;

    /**
     * 场景常量
     */
    private static final int SCENE_MAIN_MENU = 30; // 主菜单场景
    /**
     * scene also takes 34 (memory game), 35 (match game), 36 (power game) and 37 (story event),
     * which drawScene and updateScene use as bare numbers. It is only read while screenId is 105.
     */
    private static final int SCENE_PROFILE = 31; // 角色档案场景
    private static final int SCENE_CARD_SELECT = 32; // 卡片选择场景
    private static final int SCENE_DIALOG = 33; // 对话场景

    /**
     * workMenuOpen shows the job menu over the home grid, and workMenuIndex is its row, 0 to 3,
     * where row 3 closes it. workListOpen switches to the scrolling text of the chosen job, and
     * workListScroll is the first of its 12 visible lines.
     */
    public boolean workMenuOpen;
    public int workMenuIndex;
    public boolean workListOpen;
    public int workListScroll;
    /**
     * Row 0 to 2 of the talk choice box. The pick is added to lineIndex, so the line shown next is
     * the chosen option's own line.
     */
    public int choiceIndex;
    /**
     * True while the three-option box of a date talk is shown; updateChoice opens it when
     * lineIndex reaches 1 or 5.
     */
    public boolean textBoxVisible;
    public Random random;

    /**
     * While true, updateScene sends input only to updatePauseMenu, and the home scene draws the
     * menu over itself.
     */
    public boolean pauseMenuOpen = false;
    public int pauseMenuIndex = 0;
    /**
     * Input handlers set it after a change. The home scene, card list, profile and work menu draw
     * only while it is true, and all but the home scene clear it after drawing. showNotify sets it
     * so these screens redraw when the canvas is shown again.
     */
    public boolean redrawNeeded = true;

    /**
     * run reads both times and sleeps away whatever is left of a 100 ms frame.
     */
    public long frameStartTime;
    public long frameEndTime;

    /**
     * Frame counter in drawRollResult: it runs 0 to 10 during the spin and again 0 to 10 while the
     * result is shown.
     */
    public int animFrame = 0;
    /**
     * Latest key as an action code: -10 up, -20 down, -30 left, -40 right, -50 fire, -60 left
     * soft, -70 right soft, or otherwise the raw key code, such as KEY_NUM5. A handler that acts
     * on a key resets it to 0 so one press is used once, and keyReleased also clears it.
     */
    public int keyAction = 0;
    /**
     * Incremented once per pass of the run loop. Blinks use tick % 2 or tick % 6, and several
     * screens reset it to 0 on entry.
     */
    public int tick = 0;
    /**
     * screenId is what paint and updateState dispatch on. nextScreenId is the screen the loader
     * (104) is building. returnScreenId is where help goes back to, either the start menu or the
     * game.
     */
    public int screenId;
    public int nextScreenId;
    public int returnScreenId;
    public Font font;
    /**
     * Loader progress: enterScreen runs the case for the current value and then increments it.
     * Every switch to 104 sets it to 0 first.
     */
    public int stage;
    public String loadingText = "";
    /**
     * The first Graphics that paint received; enterScreen draws the loading bar with it, and
     * drawLoading does nothing while it is still null.
     */
    public Graphics cachedGraphics;

    public ImageLayout imageLayout;

    // 按钮标签
    public String[] buttonLabels = {
            "确定", "返回", "打电话", "开始",
            "取消", "是", "否", "确认",
            "退出", "已锁定", "激活", "已激活"
    };

    public String[] pauseMenuLabels = {
            "继续游戏", "保存进度", "游戏说明",
            "音乐：开", "退出游戏", "音乐：关"
    };

    /**
     * Six rows of {value, x, y}. enterScreen fills in the x and y where drawNumber shows each
     * value. After a roll, rows 0 to 4 are clamped to 0..999 and row 5 to 0..100. Row 5 raises the
     * failure chance of activity slots 0 to 4, and the work minigames add to it.
     */
    public int[][] stats;
    public int money;
    public Image gameOverImage;
    /**
     * -100 means no girl's ending. enterScreen(107) sets it to the first index whose affection is
     * exactly 100.
     */
    public int endingIndex = -100;
    public int endingTextX;
    public int endingTextY;
    /**
     * Set to 10 when the ending loads. It is passed to drawDialogs as the row length for ending
     * text and used as the paging step in updateEnding.
     */
    public int endingLineSpacing;
    public boolean musicOn;
    /**
     * enterScreen loads slot 0 for screens 99 and 101. Slots 1 to 11 are game UI loaded by the 105
     * and 108 loaders, 12 to 15 belong to the memory and match games, and 16 to 19 to the power
     * game. Dates and minigames free most of slots 6 to 11 and reload them afterwards.
     */
    public Image[] uiImages = null;
    public String[] aboutLines = null;
    public String[] helpLines = null;
    public String[] workLines;
    /**
     * Page state shared by the about, help, profile and card screens. About and help show pages 1
     * to pageCount - 1. The profile and card screens show pages 1 to 5, in step with cardIndex.
     */
    public int pageNumber;
    public int pageCount;
    public Image[] startImages = null;
    /**
     * How many start-menu items have begun sliding in; drawStartMenu raises it up to 7.
     */
    public int revealCount;
    public boolean promptVisible;
    /**
     * Seven {x, y} start-menu item positions. They start off-screen at x 280 and slide to x 120.
     */
    public int[][] startPositions;
    public int startSelection;
    /**
     * introDone turns true on the first key at the start screen. startMenuShown turns true once
     * the last item has reached x 120, and only then does updateStart move the cursor.
     */
    public boolean introDone;
    public boolean startMenuShown;
    /**
     * Index is girl * 5 + pose. Pose 1 is loaded with the game; poses 0, 2, 3 and 4 are loaded
     * only for a date and freed after it. drawTalkScene cuts faces from pose 0.
     */
    public Image[] characterImages = null;
    /**
     * textX/textY place a title or speaker name, and subtitleX/subtitleY the first text row; the
     * second row is drawn 18 or 20 px lower.
     */
    public int textX;
    public int textY;
    public String[] dialogLines;
    public String speakerName;
    public int subtitleX;
    public int subtitleY;
    /**
     * Characters per dialog row in the game, set to 9. drawDialogs and the paging code step
     * through text by this amount.
     */
    public int charsPerLine;
    /**
     * Index of the line of dialogLines being shown.
     */
    public int lineIndex;
    /**
     * Calendar. weekday runs 1 to 7, and 6 and 7 are the two days named in weekdayNames. A new
     * game starts at year 2, month 9, day 1, weekday 1, and the game ends on year 4, month 6, day
     * 30.
     */
    public int year;
    public int month;
    public int day;
    public int weekday;
    /**
     * Date of the pending appointment, written by scheduleDate. The date cell works only when the
     * calendar equals all four.
     */
    public int savedYear;
    public int savedMonth;
    public int savedDay;
    public int savedWeekday;
    /**
     * Top-left corner of the 5x2 activity grid and the selected cell, 0 to 9 (row = index / 5,
     * column = index % 5).
     */
    public int gridX;
    public int gridY;
    public int gridIndex;
    /**
     * 0 while the spin animation plays. drawRollResult then stores a roll of 1 to 100, and a
     * nonzero value means the result is on screen.
     */
    public int rollTimer;
    /**
     * Whether the roll gave the better outcome; it selects result frame 1 or 2.
     */
    public boolean rollFavorable;
    /**
     * slotSelected blocks grid input while drawRollResult works on selectedSlot, the chosen
     * activity cell 0 to 5.
     */
    public boolean slotSelected;
    public int selectedSlot;
    /**
     * Change for each of the six stats from the current roll. drawStatChanges draws them, and they
     * are applied after the result has shown for 10 frames.
     */
    public int[] statDeltas;
    /**
     * Girl 0 to 4 shown on the card and profile screens.
     */
    public int cardIndex;
    /**
     * inDate means the call flow has left the card list. dateStage is 1 for the weekday choice, 2
     * for the place list and 3 while the call dialog plays.
     */
    public boolean inDate;
    public int dateStage;
    /**
     * Cursor origin for the weekday and place pickers, set when each stage opens.
     */
    public int cursorX;
    public int cursorY;
    /**
     * 6 or 7, the weekday of the planned date; buildCallLines reads weekdayNames[weekdayChoice -
     * 6].
     */
    public int weekdayChoice;
    /**
     * Index into locations. Places 1 to 7 form the left column and 8 to 14 the right. It also
     * names the talk file and gives the background of the date.
     */
    public int locationIndex;
    /**
     * True from a successful call until the date is kept or missed.
     */
    public boolean hasAppointment;
    /**
     * talkTarget is the girl of the current or pending date, and talkIndex her pose for the chosen
     * place. reactionType is the face overlay: 0 for none, 1 to 3 from the answer picked.
     */
    public int talkTarget;
    public int talkIndex;
    public int reactionType;
    public String message = "";
    /**
     * While true, drawScene shows message in a box, and the next key only dismisses it.
     */
    public boolean messageShown;
    /**
     * backgroundIndex is the background to draw. cachedBackgroundIndex is the one image kept in
     * backgrounds, which is freed when another index is needed.
     */
    public int backgroundIndex;
    public int cachedBackgroundIndex;
    /**
     * The start menu's no-save dialog. While it is shown, up and down are ignored, and confirming
     * starts a new game.
     */
    public boolean confirmShown = false;
    public int cheatTimer = 0;//作弊效果剩余天数
    /**
     * Saved with the game. When it is 1, a new game and each phone call unlock all five girls.
     */
    public int unlockAllFlag = 0;

    /**
     * 视口
     */
    public Viewport viewport = null;

    /**
     * 游戏MIDlet
     */
    public GameMIDlet midlet = null;

    /**
     * 退出确认
     */
    private boolean exitPromptShown = false;

    /**
     * 退出确认
     */
    private boolean exitConfirmed = false;

    /**
     * 退出确认
     */
    private boolean quitPromptShown = false;

    /**
     * Logo图片
     */
    public Image logoImage = null;

    // 精灵图片偏移量信息
    public int[][][] spriteOffsets = {
            {{86, 84}, {87, 85}, {87, 84}, {95, 84}}, // 第0组
            {{100, 96}, {100, 96}, {100, 96}, {100, 96}}, // 第1组
            {{96, 93}, {96, 93}, {96, 93}, {96, 93}}, // 第2组
            {{89, 90}, {89, 90}, {89, 90}, {89, 90}}, // 第3组
            {{91, 90}, {91, 90}, {91, 90}, {91, 90}} // 第4组
    };

    /**
     * Paging state for dialog lines of the form speaker|text. Both 0 means the current line has
     * not been split yet. segmentStart is where the shown rows begin, and segmentEnd equals the
     * line length once the last row is shown, which the input handlers test before moving to the
     * next line.
     */
    public int segmentStart;
    public int segmentEnd;
    /**
     * Four {x, y} card places of the memory game; each place shows two of the eight tiles.
     */
    public int[][] cardSlots;
    /**
     * Eight tiles of {x, y, image part, mark}. Mark 101 flags a correct pick.
     */
    public int[][] memoryTiles;
    /**
     * Eight answer slots in two columns of four, at x 95 and x 145.
     */
    public int[][] memorySlots;
    /**
     * pickedTiles[k] is the slot chosen as the k-th answer, or -1 if none yet.
     */
    public int[] pickedTiles;
    /**
     * Tiles revealed so far; at 9 the answer phase starts.
     */
    public int revealedTiles;
    /**
     * Answer cursor 0 to 7; 0 to 3 is the left column.
     */
    public int memoryCursor;
    public int pickCount;
    public boolean picksComplete;
    public boolean memoryResultShown;
    /**
     * Frame counter for the 20-frame end pauses of the minigames.
     */
    public int animCounter;
    /**
     * Score of the running minigame: correct picks, matched pairs or counted hits.
     */
    public int correctCount;
    /**
     * 5x8 cells of {x, y, state, value}. State 0 is face down, 1 and 2 are turning up (2 also
     * shows the value), and -1 is removed.
     */
    public int[][][] matchGrid;
    public int matchCursorRow;
    public int matchCursorCol;
    /**
     * Row and column of the first and second cell picked in the match game.
     */
    public int[][] selectedCells;
    /**
     * Three markers of {x, y, counter}. A mismatch starts the counter of marker targetIndex, and
     * when it passes 10 the marker is spent and set to -1.
     */
    public int[][] matchTargets;
    /**
     * In the match game, the last unspent marker, or -1 once all three are spent. In the power
     * game, the round number 1 to 3.
     */
    public int targetIndex;
    /**
     * Cells picked in the current match-game try, 0 to 2.
     */
    public int selectionCount;
    /**
     * Match-game delay: 80 frames of preview at the start, then 6 frames before two face-up cells
     * are compared.
     */
    public int waitTimer;
    /**
     * True while a wrong pair turns back down.
     */
    public boolean mismatchPending;
    /**
     * matchIntro shows all values at the start, awaitingInput lets updateMatchGame take a pick,
     * and matchWon is set once every cell is removed.
     */
    public boolean matchIntro;
    public boolean awaitingInput;
    public boolean matchWon;
    /**
     * Power-game state: target x and its sprite part, slider x, where the slider is sent, slider
     * frame, bar level 0 to 27, slider step, whether the bar is filling, and whether the player
     * has stopped it.
     */
    public int sliderTargetX;
    public int targetKind;
    public int sliderX;
    public int sliderStartX;
    public int sliderFrame;
    public int powerLevel;
    public int sliderSpeed;
    public boolean powerRising;
    public boolean powerStopped;
    /**
     * Story event number: -1 is the opening, 0 the event that follows it, and 1 to 4 the meetings
     * set by checkUnlocks. Unless it is -1, it is also the girl drawn by drawEventScene.
     */
    public int eventIndex;
    /**
     * Ten {name, description} pairs, one per activity grid cell in index order;
     * drawItemDescription shows the one under the cursor.
     */
    public String[][] jobItems = {
            {"知识", "增知识、魅力、疲劳，减杂学。"},
            {"艺术", "增艺术、魅力、疲劳，减体育。"},
            {"体育", "增体育、魅力、疲劳，减艺术。"},
            {"娱乐", "增杂学、魅力、疲劳，减知识。"},
            {"容姿", "增魅力、疲劳，减体育。"},
            {"休息", "恢复疲劳。"},
            {"电话", "打电话给认识女孩，约她出去玩。"},
            {"情报", "查看已经认识女孩的资料。"},
            {"打工", "选择不同的工作，增资金、疲劳。"},
            {"约会", "和女孩约会，最好不要爽约哦。"}
    };

    /**
     * Job menu rows. Row 1 needs unlocked[1], row 2 needs unlocked[3], and row 3 closes the menu.
     */
    public String[][] workMenu = {
            {"餐厅服务", "增加资金、疲劳。"},
            {"网游代练", "增加资金、疲劳。"},
            {"酒吧吧员", "增加资金、疲劳。"},
            {"返回", "返回上一级菜单。"}
    };

    /**
     * Which of the five girls are known; only girl 0 starts known.
     */
    public boolean[] unlocked = {true, false, false, false, false};
    /**
     * Affection per girl. Good answers and stat gains raise it, and every raise is capped at 100.
     * Exactly 100 when the game ends picks her ending.
     */
    public int[] affection = {40, 0, 0, 0, 0};
    /**
     * Row labels of the profile page, in the same order as the columns of profiles.
     */
    public String[] profileLabels = {"姓名", "生日", "身高", "体重", "三围", "性格", "喜欢的类型"};
    /**
     * Per girl, her name and six profile fields. The name is also the speaker name in calls, and
     * the last field is split after 4 characters on the profile page.
     */
    public String[][] profiles = {
            {"宋茜雯", "2月23日", "165cm", "47kg", "85,59,86", "温柔可人", "德智体全面发展的完美男性"},
            {"苏玉琪", "10月17日", "164cm", "45kg", "79,57,82", "天真活泼", "前卫有幽默感的男性"},
            {"柳如虹", "11月24日", "170cm", "52kg", "83,58,84", "冷静孤傲", "有风度气质优雅的男性"},
            {"关翎", "3月7日", "168cm", "49kg", "88,61,88", "成熟干练", "充满阳刚之气的男性"},
            {"林水心", "5月17日", "160cm", "44kg", "80,60,82", "安静内敛", "博学多才的男性"}
    };

    public String[] weekdayNames = {"星期六", "星期天"};
    public String[] openingLines = {
            "|嘟！嘟！！嘟！！！", "",
            "|是我啊。", "|原来是你，找我有什么事吗？", ""
    };

    /**
     * Row 0 holds accepting replies and row 1 refusals; buildCallLines picks one at random.
     */
    public String[][] replyLines = {
            {
                    "|早就想出去玩了，家里闷死了。", "|看在你那么诚心的份上，我就勉为其难的去一次吧。呵呵",
                    "|好吧，其实我也一直想去那里呢。", "|好啊，一起去吧。"
            }, {
            "|就凭你也想跟我约会？哼！", "|没劲，跟你有什么好玩的，不去。",
            "|嗯……明天好像没有时间哦，下次吧。", "|不好意思阿，周末的话似乎有别的安排，改天吧。"
    }
    };

    /**
     * The player's closing line: row 0 after an accept, row 1 after a refusal.
     */
    public String[][] closingLines = {
            {"|哦，太好了，真开心，周末见。", "|耶！真是期待周末的约会啊。", "|那太好了，那么到时候见咯，不见不散。",
                    "|嗯，一定又是快乐的一天哦。"},
            {"|唉！看样子我好像很不受欢迎耶。", "|不是吧，偶尔去也去散散心啦，唉。", "|好吧，那就下次吧，打搅你了。",
                    "|原来如此，那不打搅了，改天再约你吧，拜拜。"}
    };

    /**
     * Result of the last buildCallLines roll; it is read when the call ends.
     */
    public boolean dateSucceeded;
    /**
     * musicId is the track the current player was made for. pendingMusic is the track screens ask
     * for (1 start, 2 game, 3 work, -1 none), and paint hands it to playMusic.
     */
    public Player musicPlayer;
    public int musicId = -1;
    public int pendingMusic = -1;
    public Image confirmImage = null;
    public String pauseText = "暂停中";
    /**
     * {name, cost} per place; the cost is parsed when a date place is chosen. Entries 0, 15, 16
     * and 17 have no cost and are never offered as date places. The array length also sizes
     * backgrounds, so background indexes must stay below 18.
     */
    public String[][] locations = {
            {"自家"}, {"公园", "50"}, {"商场", "200"}, {"极地馆", "250"},
            {"美术馆", "150"}, {"KTV", "400"}, {"电影院", "100"}, {"游泳馆", "250"},
            {"茶社", "200"}, {"舞厅", "300"}, {"体育馆", "200"}, {"图书馆", "100"},
            {"游乐场", "500"}, {"海边", "800"}, {"滑雪场", "1000"}, {"教室"},
            {"酒吧"}, {"餐厅"}
    };
    /**
     * One slot per bg<index>.png. At most one is kept loaded, tracked by cachedBackgroundIndex.
     */
    public Image[] backgrounds = null;

    /**
     * 构造方法
     * 初始化各个字段
     */
    public GameCanvas(GameMIDlet midlet) {
        setFullScreenMode(true);
        random = new Random();
        imageLayout = new ImageLayout();
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        // 创建视口
        viewport = new Viewport(this, -60, -70, 240, 320, 0);
        // Screen 100 hands paint and keys to the viewport created above. enterScreen(100) only
        // resets stage and tick and sets screenId, so it can run before midlet is assigned.
        enterScreen(100);
        this.midlet = midlet;
        // Started last, so the loop sees every field above already set.
        new Thread(this).start();
    }

    /**
     * One update and one repaint request per pass, padded to at least 100 ms, so counts of 10, 20
     * and 80 frames last roughly one, two and eight seconds.
     */
    public final void run() {
        try {
            while (true) {
                frameStartTime = System.currentTimeMillis();
                updateState();
                // repaint only queues a paint, which runs later on the UI thread. updateState,
                // paint, keyPressed and keyReleased are synchronized on this canvas, so none of
                // them runs at the same time as another.
                repaint();
                frameEndTime = System.currentTimeMillis();
                long duration = frameEndTime - frameStartTime;
                // A pass that took 30 ms sleeps 70 ms; one that took 100 ms or more does not
                // sleep.
                if (duration < 100L) {
                    Thread.sleep(100L - duration);
                }
                tick++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Soft keys are matched against raw codes from several handsets, then getGameAction replaces
     * keyAction for the four directions and fire. Any other key is stored as its raw code, which
     * is what the KEY_NUM2/4/5/6/8 checks elsewhere rely on. A new press replaces an unconsumed
     * one.
     */
    public final synchronized void keyPressed(int keyCode) {
        this.keyAction = keyCode;
        // 左软键
        if (keyCode == -6 || keyCode == 6 || keyCode == -21 || keyCode == 21) {
            this.keyAction = -60;
        }
        // 右软键
        if (keyCode == -7 || keyCode == 7 || keyCode == -22 || keyCode == 22) {
            this.keyAction = -70;
        }
        switch (getGameAction(keyCode)) {
            case UP:
                this.keyAction = -10;
                break;
            case LEFT:
                this.keyAction = -30;
                break;
            case RIGHT:
                this.keyAction = -40;
                break;
            case DOWN:
                this.keyAction = -20;
                break;
            case FIRE:
                this.keyAction = -50;
                break;
        }

    }

    public final void pointerPressed(int x, int y) {
    }

    /**
     * Releasing any key clears the action, so a key that a handler leaves unconsumed keeps acting
     * on each update only while it is held.
     */
    public final synchronized void keyReleased(int keyCode) {
        keyAction = 0;
    }

    /**
     * Screens 99, 100, 102, 103 and 106 set screenId in one call. The staged screens 101, 105, 107
     * and 108 are called once per paint by the loader: each call does the work of the current
     * stage, draws the loading bar and increments stage. Stages with no case are idle frames, and
     * stage 9 switches screenId to the real screen.
     */
    private void enterScreen(int screenId) {
        switch (screenId) {
            case 99:
                if (uiImages == null) {
                    uiImages = new Image[20];
                }
                uiImages[0] = GameCanvas.loadImage("/image/ui/kuang.png");
                tick = 0;
                this.screenId = 99;
                break;
            case 100:
                stage = 0;
                tick = 0;
                this.screenId = 100;
                break;
            case SCREEN_MAIN_MENU:
                if (uiImages == null) {
                    uiImages = new Image[20];
                }
                uiImages[0] = loadImage("/image/ui/kuang.png");
                tick = 0;
                drawLoading(cachedGraphics);
                switch (stage) {
                    // Stage 0 loads the start background into slot 2 and two sprite images into
                    // slots 0 and 1.
                    case 0:
                        if (startImages == null) {
                            startImages = new Image[3];
                        }
                        startImages[2] = loadImage("/image/start/bg.png");
                        startImages[0] = loadImage("/image/start/zi.png");
                        startImages[1] = loadImage("/image/start/biao.png");
                        break;
                    // Stage 1 resets the start screen to its blinking prompt, with one item ready
                    // to slide in.
                    case 1:
                        message = "按任意键开始游戏";
                        revealCount = 1;
                        promptVisible = true;
                        startMenuShown = false;
                        introDone = false;
                        startSelection = 0;
                        break;
                    case 2:
                        // Stage 2 places all seven items off-screen at x 280, 25 px apart from y
                        // 130; drawStartMenu slides them in.
                        startPositions = new int[7][2];
                        for (int i = 0; i < startPositions.length; i++) {
                            startPositions[i][0] = 280;
                            startPositions[i][1] = 130 + i * 25;
                        }
                        break;
                    // After this stage, stage++ leaves stage at 10, and the loader stops calling
                    // because screenId is no longer 104.
                    case 9:
                        tick = 0;
                        this.screenId = SCREEN_MAIN_MENU;
                        break;
                }
                stage++;
                break;
            case SCREEN_ABOUT:
                aboutLines = readLines("/txt/about.txt");
                // The first character of the first line is removed; help text does not get this
                // step.
                aboutLines[0] = aboutLines[0].substring(1, aboutLines[0].length());
                // pageCount is one above the last page; navigation and the footer use pageCount -
                // 1. Pages hold 7 lines. Example: 30 lines give 30 / 7 + 2 = 6, so pages 1 to 5.
                if (aboutLines.length % 7 == 0) {
                    pageCount = aboutLines.length / 7 + 1;
                } else {
                    pageCount = aboutLines.length / 7 + 1 + 1;
                }
                // Pages are numbered from 1, and this screen is ready after one paint.
                pageNumber = 1;
                tick = 0;
                this.screenId = SCREEN_ABOUT;
                break;
            case SCREEN_HELP:
                helpLines = readLines("/txt/help.txt");
                // Pages hold 12 lines. Example: 25 lines give 25 / 12 + 2 = 4, so pages 1 to 3.
                if (helpLines.length % 12 == 0) {
                    pageCount = helpLines.length / 12 + 1;
                } else {
                    pageCount = helpLines.length / 12 + 1 + 1;
                }
                pageNumber = 1;
                tick = 0;
                this.screenId = SCREEN_HELP;
                break;
            // New-game loader. Stages 0 to 2 load UI images and the girls' base poses, stage 6
            // resets unlocks and affection, stage 7 resets stats and money, stage 8 sets the
            // calendar and the opening event, and stage 9 shows the game. Stages 3 to 5 only
            // advance the bar.
            case SCREEN_GAME:
                drawLoading(cachedGraphics);
                switch (stage) {
                    case 0:
                        // Writes into uiImages, which must already exist; it is created when
                        // screen 99 or the start menu loads.
                        uiImages[1] = loadImage("/image/ui/windos.png");
                        uiImages[2] = loadImage("/image/ui/ui.png");
                        uiImages[3] = loadImage("/image/ui/shuzi.png");
                        uiImages[4] = loadImage("/image/ui/xuanzhe.png");
                        uiImages[5] = loadImage("/image/ui/c0.png");
                        uiImages[6] = loadImage("/image/ui/c1.png");
                        uiImages[7] = loadImage("/image/ui/c2.png");
                        uiImages[8] = loadImage("/image/ui/c3.png");
                        uiImages[9] = loadImage("/image/ui/c4.png");
                        uiImages[10] = loadImage("/image/ui/c5.png");
                        uiImages[11] = loadImage("/image/ui/c6.png");
                        break;
                    case 1:
                        // Only the array is created here; each background is loaded when a scene
                        // first draws it.
                        if (backgrounds == null) {
                            backgrounds = new Image[locations.length];
                        }
                        break;
                    case 2:
                        if (characterImages == null) {
                            characterImages = new Image[25];
                        }
                        // Pose 1 of each girl goes to index girl * 5 + 1: 1, 6, 11, 16 and 21.
                        characterImages[1] = loadImage("/image/mm/mm1-1.png");
                        characterImages[6] = loadImage("/image/mm/mm2-1.png");
                        characterImages[11] = loadImage("/image/mm/mm3-1.png");
                        characterImages[16] = loadImage("/image/mm/mm4-1.png");
                        characterImages[21] = loadImage("/image/mm/mm5-1.png");
                        break;
                    // Girl 0 starts known with 40 affection. The others start unknown at 0, unless
                    // unlockAllFlag is 1.
                    case 6:
                        if (unlockAllFlag == 1) {
                            unlocked[0] = true;
                            unlocked[1] = unlocked[2] = unlocked[3] = unlocked[4] = true;
                        } else {
                            unlocked[0] = true;
                            unlocked[1] = unlocked[2] = unlocked[3] = unlocked[4] = false;
                        }
                        affection[0] = 40;
                        affection[1] = affection[2] = affection[3] = affection[4] = 0;
                        break;
                    case 7:
                        if (stats == null) {
                            stats = new int[6][3];
                        }
                        // Rows 0 to 2 sit at y 10 and rows 3 to 5 at y 28, with x 40, 110 and 180
                        // in each row. All start at 30 except row 5, which starts at 0. Example:
                        // row 4 gets x 40 + 1 * 70 = 110 and y 28.
                        for (int i = 0; i < stats.length; i++) {
                            if (i < 3) {
                                stats[i][0] = 30;
                                stats[i][1] = 40 + i * 70;
                                stats[i][2] = 10;
                            } else {
                                if (i == 5) {
                                    stats[i][0] = 0;
                                } else {
                                    stats[i][0] = 30;
                                }
                                stats[i][1] = 40 + (i - 3) * 70;
                                stats[i][2] = 28;
                            }
                        }
                        money = 300;
                        break;
                    case 8:
                        // The game opens with start.txt as story event -1 (scene 37) on background
                        // 10.
                        dialogLines = readLines("/txt/start.txt");
                        lineIndex = 0;
                        segmentEnd = 0;
                        segmentStart = 0;
                        inDate = false;
                        dateStage = 0;
                        // 6 selects the first name in weekdayNames, and 1 is the first date place.
                        weekdayChoice = 6;
                        locationIndex = 1;
                        hasAppointment = false;
                        messageShown = false;
                        textBoxVisible = false;
                        backgroundIndex = 10;
                        // A fresh array, so the first roll starts with no leftover deltas.
                        statDeltas = new int[6];
                        pauseMenuOpen = false;
                        year = 2;
                        month = 9;
                        day = 1;
                        weekday = 1;
                        // Game text layout: title or speaker at (10, 244), text rows from (10,
                        // 274), 9 characters per row.
                        textX = 10;
                        textY = 244;
                        subtitleX = 10;
                        subtitleY = 274;
                        charsPerLine = 9;
                        lineIndex = 0;
                        gridX = 154;
                        gridY = 53;
                        gridIndex = 0;
                        slotSelected = false;
                        workMenuOpen = false;
                        // -1 marks the opening event. updateEvent chains it into renshi0.txt, and
                        // drawEventScene draws no girl for it.
                        eventIndex = -1;
                        scene = 37;
                        break;

                    case 9:
                        tick = 0;
                        this.screenId = SCREEN_GAME;
                        break;
                }
                stage++;
                break;
            case SCREEN_SETTINGS:
                tick = 0;
                this.screenId = SCREEN_SETTINGS;
                break;
            // Ending loader: stage 0 loads the backdrop, stage 1 picks the text, stage 2 sets the
            // layout, and stage 9 shows it. It reads affection, which releaseScreen(105) leaves in
            // place.
            case 107:
                drawLoading(cachedGraphics);
                switch (stage) {
                    case 0:
                        gameOverImage = loadImage("/image/bg/over.png");
                        break;
                    case 1:
                        // endingIndex stays -100 unless a girl has affection of exactly 100. The
                        // first such girl picks over<index>.txt; otherwise overEND.txt plays.
                        endingIndex = -100;
                        for (int i = 0; i < affection.length; i++) {
                            if (affection[i] == 100) {
                                endingIndex = i;
                                break;
                            }
                        }
                        if (endingIndex != -100) {
                            // Example: affection[2] == 100 with girls 0 and 1 below it loads
                            // /txt/over2.txt.
                            dialogLines = readLines(new StringBuffer().append("/txt/over").append(endingIndex).append(".txt").toString());
                        } else {
                            dialogLines = readLines("/txt/overEND.txt");
                        }

                        lineIndex = 0;
                        segmentEnd = 0;
                        segmentStart = 0;
                        break;
                    case 2:
                        // drawEnding passes the name position (15, 30). Text rows start at (15,
                        // 50) and hold 10 characters.
                        endingTextX = 15;
                        endingTextY = 50;
                        endingLineSpacing = 10;
                        break;
                    case 9:
                        tick = 0;
                        this.screenId = 107;
                        break;
                }
                stage++;
                break;
            // Load-game loader. It does the same image and stat setup as a new game, then stage 8
            // overwrites the saved values. Stage 9 switches to 105, so screenId never holds 108.
            case 108:
                drawLoading(cachedGraphics);
                switch (stage) {
                    case 0:
                        uiImages[1] = loadImage("/image/ui/windos.png");
                        uiImages[2] = loadImage("/image/ui/ui.png");
                        uiImages[3] = loadImage("/image/ui/shuzi.png");
                        uiImages[4] = loadImage("/image/ui/xuanzhe.png");
                        uiImages[5] = loadImage("/image/ui/c0.png");
                        uiImages[6] = loadImage("/image/ui/c1.png");
                        uiImages[7] = loadImage("/image/ui/c2.png");
                        uiImages[8] = loadImage("/image/ui/c3.png");
                        uiImages[9] = loadImage("/image/ui/c4.png");
                        uiImages[10] = loadImage("/image/ui/c5.png");
                        uiImages[11] = loadImage("/image/ui/c6.png");
                        break;
                    case 1:
                        if (backgrounds == null) {
                            backgrounds = new Image[locations.length];
                        }
                        break;
                    case 2:
                        if (characterImages == null) {
                            characterImages = new Image[25];
                        }
                        characterImages[1] = loadImage("/image/mm/mm1-1.png");
                        characterImages[6] = loadImage("/image/mm/mm2-1.png");
                        characterImages[11] = loadImage("/image/mm/mm3-1.png");
                        characterImages[16] = loadImage("/image/mm/mm4-1.png");
                        characterImages[21] = loadImage("/image/mm/mm5-1.png");
                        break;
                    // Positions and defaults come first, because stage 8 restores only column 0,
                    // the value; positions are not saved.
                    case 6:
                        if (stats == null) {
                            stats = new int[6][3];
                        }
                        for (int i = 0; i < stats.length; i++) {
                            if (i < 3) {
                                stats[i][0] = 30;
                                stats[i][1] = 40 + i * 70;
                                stats[i][2] = 10;
                            } else {
                                if (i == 5) {
                                    stats[i][0] = 0;
                                } else {
                                    stats[i][0] = 30;
                                }
                                stats[i][1] = 40 + (i - 3) * 70;
                                stats[i][2] = 28;
                            }
                        }

                        break;
                    // A loaded game starts on the home grid (scene 30) with background 0, not at
                    // the opening event.
                    case 7:
                        inDate = false;
                        dateStage = 0;
                        messageShown = false;
                        textBoxVisible = false;
                        backgroundIndex = 0;
                        statDeltas = new int[6];
                        pauseMenuOpen = false;
                        textX = 10;
                        textY = 244;
                        subtitleX = 10;
                        subtitleY = 274;
                        charsPerLine = 9;
                        lineIndex = 0;
                        gridX = 154;
                        gridY = 53;
                        gridIndex = 0;
                        slotSelected = false;
                        workMenuOpen = false;
                        scene = SCENE_MAIN_MENU;
                        break;
                    case 8:
                        // The read order below must match saveProgress field for field. The record
                        // is 106 bytes: 6 stat ints, 5 unlock booleans, 5 affection ints, 12
                        // calendar and date ints, 1 boolean and 2 ints.
                        byte[] record = SaveStore.load("save");
                        try {
                            ByteArrayInputStream byteInput = new ByteArrayInputStream(record);
                            DataInputStream dataInput = new DataInputStream(byteInput);
                            int i;
                            for (i = 0; i < stats.length; ++i) {
                                stats[i][0] = dataInput.readInt();
                            }
                            for (i = 0; i < unlocked.length; ++i) {
                                unlocked[i] = dataInput.readBoolean();
                            }
                            for (i = 0; i < affection.length; ++i) {
                                affection[i] = dataInput.readInt();
                            }
                            year = dataInput.readInt();
                            month = dataInput.readInt();
                            day = dataInput.readInt();
                            weekday = dataInput.readInt();
                            savedYear = dataInput.readInt();
                            savedMonth = dataInput.readInt();
                            savedDay = dataInput.readInt();
                            savedWeekday = dataInput.readInt();
                            locationIndex = dataInput.readInt();
                            talkTarget = dataInput.readInt();
                            talkIndex = dataInput.readInt();
                            reactionType = dataInput.readInt();
                            hasAppointment = dataInput.readBoolean();
                            money = dataInput.readInt();
                            unlockAllFlag = dataInput.readInt();
                            dataInput.close();
                            byteInput.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // tick is reset here, one stage before the switch, unlike the other
                        // loaders.
                        tick = 0;
                        break;
                    case 9:
                        this.screenId = SCREEN_GAME;
                        break;
                }
                stage++;
                break;
        }
    }

    /**
     * Drops the references a screen loaded and asks for a garbage collection. Leaving the game
     * clears uiImages from slot 1 up and nulls stats, so the game screen can only be drawn again
     * after a loader rebuilds it.
     */
    private void releaseScreen(int screenId) {
        switch (screenId) {
            case 99:
                System.gc();
                break;
            case 100:
                System.gc();
                break;
            case SCREEN_ABOUT:
                aboutLines = null;
                System.gc();
                break;
            case SCREEN_HELP:
                helpLines = null;
                System.gc();
                break;
            case 107:
                gameOverImage = null;
                System.gc();
                break;
            case SCREEN_SETTINGS:
                System.gc();
                break;
            case 108:
                System.gc();
                break;
            case SCREEN_GAME:
                // Slot 0 is kept; the menus loaded afterwards do not depend on slots 1 and up.
                for (int i = 1; i < uiImages.length; i++) {
                    uiImages[i] = null;
                }
                backgrounds = null;
                characterImages = null;
                stats = (int[][]) null;
                statDeltas = null;
                System.gc();
                break;
            // Called before leaving the start menu for a game or a load. The help, settings and
            // about entries do not call it, so the menu images are still there when those screens
            // return straight to 101.
            case SCREEN_MAIN_MENU:
                startImages = (Image[]) null;
                startPositions = (int[][]) (int[][]) null;
                System.gc();
                break;
        }
    }

    /**
     * Overlays take priority in this order: the in-game quit prompt, the start-menu exit prompt or
     * its final screen, then the pause screen shown after hiding. Only when none is active does
     * the current screen draw.
     */
    public final synchronized void paint(Graphics graphics) {
        if (quitPromptShown) {
            drawQuitPrompt(graphics);
            return;
        }
        if (exitPromptShown) {
            if (exitConfirmed) {
                drawQuitScreen(graphics);
                return;
            }
            drawExitPrompt(graphics);
            return;
        }
        // Kept for enterScreen, which draws the loading bar on it.
        if (cachedGraphics == null) {
            cachedGraphics = graphics;
        }
        if (pauseOnHide) {
            drawPausedScreen(graphics);
            return;
        }
        // Each paint that gets this far hands pendingMusic to playMusic. playMusic does nothing
        // while music is off, and otherwise starts a track only when it differs or has stopped.
        if (screenId != 100 || screenId != 99) {
            playMusic(pendingMusic);
        }
        switch (screenId) {
            case 99:
                break;
            case 100:
                viewport.draw(graphics);
                break;
            case SCREEN_ABOUT:
                drawAboutScreen(graphics);
                break;
            case SCREEN_HELP:
                drawHelpScreen(graphics);
                break;
            case 104:
                // Screen 104 is the loader. Each paint runs one stage of
                // enterScreen(nextScreenId), and that call increments stage, so a screen loads
                // over about ten frames while the bar fills. Callers must set stage to 0 before
                // switching to 104. The target's stage 9 replaces 104 with the real screen id.
                // updateState has no case for 104, so a key still held when loading ends goes to
                // the new screen.
                enterScreen(nextScreenId);
                break;
            case SCREEN_MAIN_MENU:
                drawStartMenu(graphics);
                break;
            case SCREEN_SETTINGS:
                drawSettingsScreen(graphics);
                break;
            case 107:
                drawEnding(graphics);
                break;
            case 110:
                drawExitConfirm(graphics);
                break;
            case SCREEN_GAME:
                // While GameMIDlet.cheats[3] is set, stat row 5 is zeroed on every paint of the
                // game screen.
                if (GameMIDlet.cheats[3] == true) {
                    stats[5][0] = 0;
                }
                drawScene(graphics);
                break;
            case SCREEN_WAP_PROMO:
                drawWapPromo(graphics);
                break;
        }

    }

    private synchronized void updateState() {
        if (quitPromptShown) {
            // In-game quit prompt. Right soft closes it. Left soft releases the game and goes
            // through the loader to the start menu, asking for track 1.
            switch (keyAction) {
                case -70:
                    quitPromptShown = false;
                    break;
                case -60:
                    quitPromptShown = false;
                    releaseScreen(SCREEN_GAME);
                    stage = 0;
                    pendingMusic = 1;
                    screenId = 104;
                    nextScreenId = SCREEN_MAIN_MENU;
                    break;
            }
            keyAction = 0;
            return;
        }
        // First exit step from the start menu. Right soft cancels, and left soft moves to the
        // confirmed screen drawn by drawQuitScreen.
        if (exitPromptShown && !exitConfirmed) {
            switch (keyAction) {
                case -70:
                    exitConfirmed = false;
                    exitPromptShown = false;
                    break;
                case -60:
                    exitConfirmed = true;
                    break;
            }
            keyAction = 0;
            return;
        }

        // On the confirmed screen either soft key quits the app; left soft calls midlet.showWap()
        // first.
        if (exitPromptShown && exitConfirmed) {
            switch (keyAction) {
                case -60:
                    midlet.showWap();
                    // 继续执行退出
                case -70:
                    GameMIDlet.quitApp();
                    break;
            }
            keyAction = 0;
            return;
        }

        // The game stays frozen until resumeMusic sees the right soft key.
        if (pauseOnHide) {
            resumeMusic();
            return;
        }
        switch (screenId) {
            case 99:
                updateMusicPrompt();
                break;
            case 100:
                viewport.update(keyAction);
                break;
            case SCREEN_ABOUT:
                updateAbout();
                break;
            case SCREEN_HELP:
                updateHelp();
                break;
            case SCREEN_MAIN_MENU:
                updateStart();
                break;
            case SCREEN_SETTINGS:
                updateSettings();
                break;
            case 107:
                updateEnding();
                break;
            case 110:
                updateQuitConfirm();
                break;
            case SCREEN_GAME:
                updateScene();
                break;
            case SCREEN_WAP_PROMO:
                updateWapPromo();
                break;
        }

    }

    /**
     * Writes the save record under the key "save": stat values without positions, unlocks,
     * affection, the calendar, the appointment date, place and talk fields, hasAppointment, money
     * and unlockAllFlag. enterScreen(108) reads them back in exactly this order, so any added or
     * moved field needs the same change there.
     */
    public final void saveProgress() {
        byte[] record = null;
        try {
            ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
            DataOutputStream dataOutput = new DataOutputStream(byteOutput);
            for (int i = 0; i < stats.length; i++) {
                dataOutput.writeInt(stats[i][0]);
            }
            for (int i = 0; i < unlocked.length; i++) {
                dataOutput.writeBoolean(unlocked[i]);
            }
            for (int i = 0; i < affection.length; i++) {
                dataOutput.writeInt(affection[i]);
            }
            dataOutput.writeInt(this.year);
            dataOutput.writeInt(this.month);
            dataOutput.writeInt(this.day);
            dataOutput.writeInt(this.weekday);
            dataOutput.writeInt(this.savedYear);
            dataOutput.writeInt(this.savedMonth);
            dataOutput.writeInt(this.savedDay);
            dataOutput.writeInt(this.savedWeekday);
            dataOutput.writeInt(this.locationIndex);
            dataOutput.writeInt(this.talkTarget);
            dataOutput.writeInt(this.talkIndex);
            dataOutput.writeInt(this.reactionType);
            dataOutput.writeBoolean(this.hasAppointment);
            dataOutput.writeInt(this.money);
            dataOutput.writeInt(unlockAllFlag);
            // DataOutputStream writes each value straight into the byte stream, so the array taken
            // before close already holds all of them.
            record = byteOutput.toByteArray();
            dataOutput.close();
            byteOutput.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        SaveStore.store("save", record);
        // Closes the pause menu and shows a saved message, which the next key dismisses.
        pauseMenuOpen = false;
        message = "保存完毕";
        messageShown = true;
    }

    /**
     * Screen 110: right soft goes to screen 112, and left soft goes back to the start menu.
     * logoImage is dropped so the next screen reloads it.
     */
    private void updateQuitConfirm() {
        if (keyAction == -70) {
            logoImage = null;
            screenId = SCREEN_WAP_PROMO;
        }
        if (keyAction == -60) {
            screenId = SCREEN_MAIN_MENU;
        }
        keyAction = 0;
    }

    private void drawExitConfirm(Graphics graphics) {
        if (logoImage == null) {
            logoImage = loadImage("/logo/last.png");
        }
        graphics.drawImage(logoImage, 0, 0, 0);
        graphics.setFont(font);
        graphics.setColor(0xFFFFFF);
        graphics.drawString("确认退出", 120, 140, Graphics.TOP | Graphics.HCENTER);
        drawFooterLabels(graphics, buttonLabels, 6, 5);
    }

    /**
     * Screen 112: right soft quits the app, and left soft calls GameMIDlet.instance.showWap(true).
     * Any other key is discarded.
     */
    private void updateWapPromo() {
        if (keyAction == -70) {
            logoImage = null;
            GameMIDlet.quitApp();
        }
        if (keyAction == -60) {
            GameMIDlet.instance.showWap(true);
        }
        keyAction = 0;
    }

    /**
     * The three text lines start one font height above a third of the screen. Example with a 15 px
     * font: 320 / 3 - 15 = 91, so the lines sit at y 91, 106 and 121.
     */
    private void drawWapPromo(Graphics graphics) {
        if (logoImage == null) {
            logoImage = loadImage("/logo/last.png");
        }
        graphics.drawImage(logoImage, 0, 0, 0);
        graphics.setFont(font);
        graphics.setColor(0xFFFFFF);
        int cx = 120;
        int cy = 320 / 3 - font.getHeight();
        graphics.drawString("更多精彩游戏", cx, cy, Graphics.TOP | Graphics.HCENTER);
        graphics.drawString("尽在游戏频道", cx, cy + font.getHeight(), Graphics.TOP | Graphics.HCENTER);
        graphics.drawString("wap.portal.example", cx, cy + font.getHeight() * 2, Graphics.TOP | Graphics.HCENTER);
        graphics.setColor(0xFFFFFF);
        drawFooterLabels(graphics, buttonLabels, 7, 8);
    }

    /**
     * Black screen with the pause text at the centre and a label over the right soft key, which
     * resumeMusic handles.
     */
    private void drawPausedScreen(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        drawOutlinedText(graphics, pauseText, 120, 160, 4417925, 16777215, Graphics.BASELINE | Graphics.HCENTER);
        graphics.drawString("返回", 240, 295, Graphics.TOP | Graphics.RIGHT);
    }

    /**
     * Only the right soft key ends the pause; any other key stays in keyAction until released. The
     * track restarts only when music is on and a player exists.
     */
    private void resumeMusic() {
        if (keyAction == -70) {
            pauseOnHide = false;
            if (musicOn && musicPlayer != null) {
                try {
                    musicPlayer.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            keyAction = 0;
        }
    }

    private void drawHelpScreen(Graphics graphics) {
        drawPanel(graphics, 0, 0, 240, 320);
        drawFooterLabels(graphics, buttonLabels, -1, 1);
        // The total shown is pageCount - 1, because pageCount is one past the last page.
        drawOutlinedText(graphics, new StringBuffer().append("< ").append(pageNumber).append("/").append(pageCount - 1).append(" >").toString(), 120, 310, 0, 0xFFFFFF, Graphics.BOTTOM | Graphics.HCENTER);
        int lineHeight = 20;
        int linesPerPage = 12;
        drawOutlinedText(graphics, "游戏帮助", 240 / 2, 25, 4417925, 0xFFFFFF, Graphics.TOP | Graphics.HCENTER);
        int line = (pageNumber - 1) * linesPerPage;
        while (line < (pageNumber - 1) * linesPerPage + linesPerPage && line < helpLines.length) {
            drawOutlinedText(graphics, helpLines[line], 240 / 2, 50 + (line - (pageNumber - 1) * linesPerPage) * lineHeight, 4417925, 0xFFFFFF, Graphics.TOP | Graphics.HCENTER);
            redrawNeeded = false;
            ++line;
        }
    }

    /**
     * Soft-key labels along the bottom, left at x 12 and right at x 228. Passing -1 for either
     * index leaves that side empty.
     */
    private void drawFooterLabels(Graphics g, String[] labels, int leftIndex, int rightIndex) {
        int y = 310;
        int color = 0xFFFFFF;
        if (leftIndex != -1) {
            drawOutlinedText(g, labels[leftIndex], 12, y, 0, color, Graphics.BOTTOM | Graphics.LEFT);
        }
        if (rightIndex != -1) {
            drawOutlinedText(g, labels[rightIndex], 228, y, 0, color, Graphics.BOTTOM | Graphics.RIGHT);
        }
    }

    /**
     * Title at (textX, textY) and description from (subtitleX, subtitleY). A description at least
     * charsPerLine long is split after charsPerLine characters, and all the rest goes on a second
     * row 18 px below. Example: a 14-character description with charsPerLine 9 shows 9 characters,
     * then 5.
     */
    private void drawItemDescription(Graphics g, String[][] items, int index) {
        drawOutlinedText(g, items[index][0], textX, textY, 4417925, 16777215, 0);
        int length = items[index][1].length();
        if (charsPerLine > length) {
            drawOutlinedText(g, items[index][1].substring(0, length), subtitleX, subtitleY, 4417925, 16777215, 0);
            return;
        }
        drawOutlinedText(g, items[index][1].substring(0, charsPerLine), subtitleX, subtitleY, 4417925, 16777215, 0);
        drawOutlinedText(g, items[index][1].substring(charsPerLine, length), subtitleX, subtitleY + 18, 4417925, 16777215, 0);
    }

    /**
     * 逐段显示当前行对话，"|" 前为说话人
     */
    private void drawDialogs(Graphics g, String[] lines, int nameX, int nameY, int x1, int y1, int lineLength) {
        // Draws the current line in rows of lineLength characters. Example with lineLength 9 and a
        // line holding a 1-character name, '|' and 25 characters (length 27): the split sets
        // segmentStart 2 and segmentEnd 11, and rows [2,11) and [11,20) are drawn. A press sets
        // segmentStart to 20; the 7 characters left fit one row, and segmentEnd becomes 27.
        int i;
        int length = lines[lineIndex].length();
        // Only for a line not yet split: the text before the first '|' becomes speakerName, and
        // the rows start after it. A line with no '|' keeps the previous speakerName.
        if (segmentStart == 0 && segmentEnd == 0) {
            for (i = 0; i < length; ++i) {
                if (lines[lineIndex].charAt(i) != '|') continue;
                this.speakerName = lines[lineIndex].substring(0, i);
                segmentStart = i + 1;
                segmentEnd = segmentStart + lineLength;
                break;
            }
        }
        if (speakerName == null) {
            speakerName = "";
        }
        // Each caller here passes charsPerLine or endingLineSpacing, so all of them get the name
        // drawn.
        if (lineLength == charsPerLine) {
            drawOutlinedText(g, speakerName, nameX, nameY, 4417925, 0xFFFFFF, 0);
        } else if (lineLength == endingLineSpacing) {
            drawOutlinedText(g, speakerName, nameX, nameY, 4417925, 0xFFFFFF, 0);
        }
        // Three cases on what is left after segmentStart. Up to two rows finishes the line, as
        // does one row. More than two rows shows two and leaves segmentEnd below the length, so
        // the caller pages on.
        if (length - segmentStart > lineLength && length - segmentStart <= lineLength << 1) {
            drawOutlinedText(g, lines[lineIndex].substring(segmentStart, segmentStart + lineLength), x1, y1, 4417925, 0xFFFFFF, 0);
            System.out.println(lines[lineIndex].substring(segmentStart, segmentStart + lineLength));
            drawOutlinedText(g, lines[lineIndex].substring(segmentStart + lineLength, length), x1, y1 + 20, 4417925, 0xFFFFFF, 0);
            segmentEnd = length;
        } else if (length - segmentStart <= lineLength) {
            drawOutlinedText(g, lines[lineIndex].substring(segmentStart, length), x1, y1, 4417925, 0xFFFFFF, 0);
            segmentEnd = length;
        } else {
            drawOutlinedText(g, lines[lineIndex].substring(segmentStart, segmentEnd), x1, y1, 4417925, 0xFFFFFF, 0);
            drawOutlinedText(g, lines[lineIndex].substring(segmentEnd, segmentEnd + lineLength), x1, y1 + 20, 4417925, 0xFFFFFF, 0);
        }
        // Blinking continue mark at the bottom right, alternating parts with tick.
        drawSpriteParts(g, uiImages, 228, 309, 0, 4, tick % 2, imageLayout.uiSprites, imageLayout.uiSpriteParts, 0);
    }

    /**
     * Left or 4 and right or 6 page within 1 to pageCount - 1. Right soft releases the help text
     * and returns to returnScreenId directly, without the loader.
     */
    private void updateHelp() {
        if (keyAction == -30 || keyAction == KEY_NUM4) {
            if (pageNumber > 1) {
                pageNumber--;
            }
            redrawNeeded = true;
            keyAction = 0;
        }
        if (keyAction == -40 || keyAction == KEY_NUM6) {
            if (pageNumber < pageCount - 1) {
                pageNumber++;
            }
            redrawNeeded = true;
            keyAction = 0;
        }
        if (keyAction == -70) {
            releaseScreen(SCREEN_HELP);
            tick = 0;
            screenId = returnScreenId;
            redrawNeeded = true;
            keyAction = 0;
        }
    }

    /**
     * Fire, 5 or left soft toggles music; turning it on sets pendingMusic to 1, so the next paint
     * starts the start-menu track. Right soft returns straight to the start menu, whose images
     * were not released on the way here.
     */
    private void updateSettings() {
        if (keyAction == -50 || keyAction == KEY_NUM5 || keyAction == -60) {
            if (musicOn) {
                musicOn = false;
                stopMusic();
            } else if (!musicOn) {
                musicOn = true;
                pendingMusic = 1;
            }
            redrawNeeded = true;
            keyAction = 0;
        }
        if (keyAction == -70) {
            releaseScreen(SCREEN_SETTINGS);
            tick = 0;
            screenId = SCREEN_MAIN_MENU;
            redrawNeeded = true;
            keyAction = 0;
        }
    }

    private void drawSettingsScreen(Graphics graphics) {
        drawPanel(graphics, 0, 0, 240, 320);
        drawFooterLabels(graphics, buttonLabels, 0, 1);
        drawOutlinedText(graphics, "游戏设置", 240 / 2, 25, 4417925, 0xFFFFFF, Graphics.TOP | Graphics.HCENTER);
        drawOutlinedText(graphics, "音乐", 240 / 2 - 80, 50, 4417925, 0xFFFFFF, 0);
        if (musicOn) {
            drawOutlinedText(graphics, "开", 180, 50, 4417925, 0xFFFFFF, Graphics.TOP | Graphics.HCENTER);
        } else {
            drawOutlinedText(graphics, "关", 180, 50, 4417925, 0xFFFFFF, Graphics.TOP | Graphics.HCENTER);
        }
        drawSpriteParts(graphics, uiImages, 160, 56, 0, 6, 0, imageLayout.uiSprites, imageLayout.uiSpriteParts, 0);
        drawSpriteParts(graphics, uiImages, 200, 56, 0, 5, 0, imageLayout.uiSprites, imageLayout.uiSpriteParts, 0);
        redrawNeeded = false;
    }

    /**
     * Same paging as help, but right soft always returns to the start menu.
     */
    private void updateAbout() {
        if (keyAction == -30 || keyAction == KEY_NUM4) {
            if (pageNumber > 1) {
                pageNumber--;
            }
            redrawNeeded = true;
            keyAction = 0;
        }
        if (keyAction == -40 || keyAction == KEY_NUM6) {
            if (pageNumber < pageCount - 1) {
                pageNumber++;
            }
            redrawNeeded = true;
            keyAction = 0;
        }
        if (keyAction == -70) {
            releaseScreen(SCREEN_ABOUT);
            tick = 0;
            screenId = SCREEN_MAIN_MENU;
            redrawNeeded = true;
            keyAction = 0;
        }
    }

    /**
     * Seven lines per page, 25 px apart from y 50.
     */
    private void drawAboutScreen(Graphics graphics) {
        drawPanel(graphics, 0, 0, 240, 320);
        drawFooterLabels(graphics, buttonLabels, -1, 1);
        drawOutlinedText(graphics, new StringBuffer().append("<< ").append(pageNumber).append("/").append(pageCount - 1).append(" >>").toString(), 240 / 2, 320 - 10, 0, 0xFFFFFF, Graphics.BOTTOM | Graphics.HCENTER);
        if (pageNumber != pageCount) {
            int lineHeight = 25;
            int linesPerPage = 7;
            drawOutlinedText(graphics, "游戏关于", 240 / 2, 25, 4417925, 0xFFFFFF, Graphics.TOP | Graphics.HCENTER);
            int line = (pageNumber - 1) * linesPerPage;
            while (line < (pageNumber - 1) * linesPerPage + linesPerPage && line < aboutLines.length) {
                drawOutlinedText(graphics, aboutLines[line], 240 / 2, 50 + (line - (pageNumber - 1) * linesPerPage) * lineHeight, 4417925, 0xFFFFFF, Graphics.TOP | Graphics.HCENTER);
                ++line;
            }
        }
        redrawNeeded = false;
    }

    /**
     * Before the first key, any key only sets introDone. While the items slide in, keys are
     * swallowed. Once startMenuShown is set, the cursor wraps through the seven items, and fire, 5
     * or left soft acts on the selection.
     */
    private void updateStart() {
        if (introDone && startMenuShown) {
            if (keyAction == -10 || keyAction == KEY_NUM2) {
                if (!confirmShown) {
                    if (startSelection > 0) {
                        --startSelection;
                    } else {
                        startSelection = 6;
                    }
                }
                keyAction = 0;
            }
            if (keyAction == -20 || keyAction == KEY_NUM8) {
                if (!confirmShown) {
                    if (startSelection < 6) {
                        ++startSelection;
                    } else {
                        startSelection = 0;
                    }
                }
                keyAction = 0;
            }
            if (keyAction == -50 || keyAction == KEY_NUM5 || keyAction == -60) {
                if (confirmShown) {
                    releaseScreen(SCREEN_MAIN_MENU);
                    stage = 0;
                    pendingMusic = 2;
                    screenId = 104;
                    nextScreenId = SCREEN_GAME;
                    confirmShown = false;
                } else {
                    // Only the continue item uses the record; a null record counts as no save.
                    byte[] record = null;
                    if (startSelection == 0 || startSelection == 1) {
                        record = SaveStore.load("save");
                    }
                    switch (startSelection) {
                        // Items 0, 1, 3, 4 and 5 switch screens through the loader (stage 0,
                        // screen 104). Only new game and continue release the menu images first.
                        case 0:
                            releaseScreen(SCREEN_MAIN_MENU);
                            stage = 0;
                            pendingMusic = 2;
                            screenId = 104;
                            nextScreenId = SCREEN_GAME;
                            break;
                        // With no record, a confirm box offers a new game instead; the
                        // confirmShown branch above handles the press that accepts it.
                        case 1:
                            if (record == null) {
                                message = "无纪录！开始新游戏？";
                                confirmShown = true;
                            } else {
                                releaseScreen(SCREEN_MAIN_MENU);
                                stage = 0;
                                pendingMusic = 2;
                                screenId = 104;
                                nextScreenId = 108;
                            }
                            break;
                        case 2:
                            midlet.showWap();
                            break;
                        case 3:
                            stage = 0;
                            screenId = 104;
                            nextScreenId = SCREEN_HELP;
                            //返回ID
                            returnScreenId = SCREEN_MAIN_MENU;
                            break;
                        case 4:
                            stage = 0;
                            screenId = 104;
                            nextScreenId = SCREEN_SETTINGS;
                            break;
                        case 5:
                            stage = 0;
                            screenId = 104;
                            nextScreenId = SCREEN_ABOUT;
                            break;
                        case 6:
                            exitPromptShown = true;
                            exitConfirmed = false;
                            break;
                        default:
                            break;

                    }
                    keyAction = 0;
                }

            }
            if (keyAction == -70) {
                if (confirmShown) {
                    confirmShown = false;
                }
                keyAction = 0;
            }
            return;
        }
        // Any key before the intro ends, or during the slide-in, is swallowed; setting introDone
        // starts the slide-in.
        if (keyAction != 0) {
            introDone = true;
            keyAction = 0;
        }

    }

    /**
     * Start screen. A blinking prompt shows before the first key, then the items slide in, then
     * the full menu is drawn with a cursor at x 60.
     */
    private void drawStartMenu(Graphics graphics) {
        graphics.drawImage(startImages[2], 0, 0, 0);
        if (!introDone) {
            if (promptVisible) {
                drawOutlinedText(graphics, message, 240 / 2, 320 / 2, 0xFFFFFF, 0x000000, Graphics.BASELINE | Graphics.HCENTER);
            }
            // The prompt flips on even ticks, so with one paint per tick it shows for two frames
            // and hides for two.
            if (tick % 2 == 0) {
                promptVisible = !promptVisible;
            }
        } else {
            if (startMenuShown) {
                for (int i = 0; i < 7; i++) {
                    drawSpriteParts(graphics, startImages, startPositions[i][0],
                            startPositions[i][1], 0, i, 0, imageLayout.startSprites,
                            imageLayout.startSpriteParts, 0);
                }
                drawSpriteParts(graphics, startImages, 60, 130 + startSelection * 25, 1, 0, 0,
                        imageLayout.startSprites, imageLayout.startSpriteParts, 0);
            } else {
                // Tested before this paint's moves, so the menu counts as shown one paint after
                // item 6 reaches x 120.
                if (startPositions[6][0] == 240 / 2) {
                    startMenuShown = true;
                }
                for (int i = 0; i < revealCount; i++) {
                    drawSpriteParts(graphics, startImages, startPositions[i][0],
                            startPositions[i][1], 0, i, 0, imageLayout.startSprites,
                            imageLayout.startSpriteParts, 0);
                    // Items move 40 px per paint from 280 and stop at exactly 120 after four
                    // moves: 280, 240, 200, 160, 120.
                    if (startPositions[i][0] > 240 / 2) {
                        startPositions[i][0] -= 40;
                    }
                }
                // The next item starts once the gap to the previous one exceeds 80 px. Item 1 is
                // added on the third paint, when item 0 has moved to 160.
                if (revealCount < 7) {
                    if (startPositions[revealCount][0] - startPositions[revealCount - 1][0] > 80 &&
                            revealCount < startPositions.length) {
                        revealCount++;
                    }
                }
            }
        }
        // The no-save confirm box is drawn over whatever state the menu is in.
        if (confirmShown) {
            graphics.setColor(9543420);
            graphics.fillRoundRect(240 / 2 - 100, 320 * 5 / 12, 200, 54, 5, 5);
            graphics.setColor(4077661);
            graphics.fillRoundRect(240 / 2 - 100 + 5, 320 * 5 / 12 + 5, 200 - 10, 54 - 10, 5, 5);
            int outlineColor = 4417925;
            int textColor = 0xFFFFFF;
            drawOutlinedText(graphics, message, 240 / 2,
                    320 * 5 / 12 + 10, outlineColor, textColor, Graphics.TOP | Graphics.HCENTER);
            drawOutlinedText(graphics, buttonLabels[0], 240 * 1 / 3,
                    320 * 5 / 12 + 30, outlineColor, textColor, Graphics.TOP | Graphics.HCENTER);
            drawOutlinedText(graphics, buttonLabels[1], 240 * 2 / 3,
                    320 * 5 / 12 + 30, outlineColor, textColor, Graphics.TOP | Graphics.HCENTER);
        }

    }

    /**
     * Black screen with a rounded box, loadingText and a bar whose fill is stage * 10 - 2 px wide
     * inside a 90 px track: 8 px at stage 1, 88 px at stage 9.
     */
    private void drawLoading(Graphics graphics) {
        if (graphics == null) {
            return;
        }
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        graphics.setColor(957649);
        graphics.fillRoundRect(70, 140, 100, 40, 10, 10);
        drawOutlinedText(graphics, loadingText, 240 / 2, 142, 4417925, 0xFFFFFF, Graphics.TOP | Graphics.HCENTER);
        graphics.setColor(601160);
        graphics.fillRoundRect(75, 162, 90, 16, 5, 5);
        graphics.setColor(16019480);
        graphics.fillRoundRect(76, 163, stage * 10 - 2, 14, 5, 5);
    }

    /**
     * Left soft turns music on and asks for track 1, and right soft turns it off. Either key goes
     * through the loader to the start menu.
     */
    private void updateMusicPrompt() {
        if (keyAction == -60) {
            musicOn = true;
            redrawNeeded = true;
            pendingMusic = 1;
            releaseScreen(99);
            stage = 0;
            screenId = 104;
            nextScreenId = SCREEN_MAIN_MENU;
            keyAction = 0;
        }
        if (keyAction == -70) {
            musicOn = false;
            redrawNeeded = true;
            releaseScreen(99);
            stage = 0;
            screenId = 104;
            nextScreenId = SCREEN_MAIN_MENU;
            keyAction = 0;
        }
    }

    /**
     * The message box is drawn over any scene while messageShown is set.
     */
    private void drawScene(Graphics graphics) {
        switch (scene) {
            case SCENE_MAIN_MENU:
                // Over the home scene: the roll result, the job menu or the grid, in that
                // priority.
                drawHomeScene(graphics, backgroundIndex);
                if (slotSelected) {
                    drawRollResult(graphics, selectedSlot);
                } else if (workMenuOpen) {
                    drawWorkMenu(graphics);
                } else {
                    drawSlotGrid(graphics, gridX, gridY);
                }
                if (pauseMenuOpen) {
                    drawPauseMenu(graphics);
                }
                break;
            case SCENE_PROFILE:
                drawProfile(graphics);
                break;
            case SCENE_CARD_SELECT:
                drawCardList(graphics);
                break;
            case SCENE_DIALOG:
                drawTalkScene(graphics, locationIndex, talkTarget,
                        talkIndex, reactionType);
                break;
            case 34:
                drawMemoryGame(graphics);
                break;
            case 35:
                drawMatchGame(graphics);
                break;
            case 36:
                drawPowerGame(graphics);
                break;
            case 37:
                drawEventScene(graphics, backgroundIndex, eventIndex);
                break;
        }
        if (messageShown) {
            drawMessageBox(graphics, 240 / 2, 320 / 2 - 10);
        }

    }

    /**
     * The pause menu, then an open message, take the key before the scene does. While slotSelected
     * is set, the home scene takes no input, because drawRollResult is running the roll.
     */
    private void updateScene() {
        if (pauseMenuOpen) {
            updatePauseMenu();
            return;
        }
        if (messageShown) {
            updateMessage();
            return;
        }
        switch (scene) {
            case SCENE_MAIN_MENU:
                if (!slotSelected) {
                    if (workMenuOpen) {
                        updateWorkMenu();
                    } else {
                        updateMainMenu();
                    }
                }
                break;
            case SCENE_PROFILE:
                updateProfile();
                break;
            case SCENE_CARD_SELECT:
                updateCardSelect();
                break;
            case SCENE_DIALOG:
                updateChoice();
                break;
            case 34:
                updateMemoryGame();
                break;
            case 35:
                updateMatchGame();
                break;
            case 36:
                updatePowerGame();
                break;
            case 37:
                updateEvent();
                break;
        }

    }

    /**
     * Up and down switch rows only when the other row exists; left and right run through 0 to 9
     * and wrap. Example: from cell 4 right gives 5, on the next row, and from cell 9 it gives 0.
     */
    private void updateMainMenu() {
        if (keyAction == -10 || keyAction == KEY_NUM2) {
            if (gridIndex > 4) {
                gridIndex -= 5;
            }
            keyAction = 0;
        }
        if (keyAction == -20 || keyAction == KEY_NUM8) {
            if (gridIndex < 5) {
                gridIndex += 5;
            }
            keyAction = 0;
        }
        if (keyAction == -30 || keyAction == KEY_NUM4) {
            if (gridIndex > 0) {
                gridIndex--;
            } else {
                gridIndex = 9;
            }
            keyAction = 0;
        }
        if (keyAction == -40 || keyAction == KEY_NUM6) {
            if (gridIndex < 9) {
                gridIndex++;
            } else {
                gridIndex = 0;
            }
            keyAction = 0;
        }
        if (keyAction == -50 || keyAction == KEY_NUM5 || keyAction == -60) {
            switch (gridIndex) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                    // Cells 0 and 1 roll on background 15, cells 2 to 5 on background 0.
                    if (gridIndex >= 0 && gridIndex <= 1) {
                        backgroundIndex = 15;
                    } else if (gridIndex >= 2 && gridIndex <= 5) {
                        backgroundIndex = 0;
                    }

                    selectedSlot = gridIndex;
                    slotSelected = true;
                    break;
                case 6: // 电话
                    // Calls are refused on weekdays 6 and 7 and while an appointment exists; this
                    // keeps scheduleDate's day offset positive.
                    if (weekday != 6 && weekday != 7) {
                        if (!hasAppointment) {
                            cardIndex = 0;
                            pageNumber = 1;
                            pageCount = 5;
                            inDate = false;
                            dateStage = 0;
                            weekdayChoice = 6;
                            locationIndex = 1;
                            // Either flag unlocks all five girls for good, since unlocked is
                            // saved.
                            if (unlockAllFlag == 1 || GameMIDlet.cheats[1] == true) {
                                for (int i = 0; i < 5; i++) {
                                    unlocked[i] = true;
                                }
                            }
                            scene = SCENE_CARD_SELECT;
                        } else {
                            message = "这周已经有约了";
                            messageShown = true;
                        }
                    } else {
                        message = "今天不能约人";
                        messageShown = true;
                    }
                    break;
                case 7: // 情报
                    cardIndex = 0;
                    pageNumber = 1;
                    pageCount = 5;
                    scene = SCENE_PROFILE;
                    break;
                case 8: // 打工
                    workMenuIndex = 0;
                    workMenuOpen = true;
                    workListOpen = false;
                    break;
                case 9: // 约会
                    if (!hasAppointment) {
                        message = "没有约会";
                        messageShown = true;
                        break;
                    }
                    if (hasAppointment) {
                        // The date starts only on the exact saved date. uiImages slots 6 to 11 are
                        // freed, and the four extra poses of talkTarget load into girl * 5 + 0, 2,
                        // 3 and 4.
                        if (year == savedYear && month == savedMonth && day == savedDay && weekday == savedWeekday) {
                            uiImages[6] = null;
                            uiImages[7] = null;
                            uiImages[8] = null;
                            uiImages[9] = null;
                            uiImages[10] = null;
                            uiImages[11] = null;
                            switch (talkTarget) {
                                case 0:
                                    characterImages[0] = loadImage("/image/mm/mm1-0.png");
                                    characterImages[2] = loadImage("/image/mm/mm1-2.png");
                                    characterImages[3] = loadImage("/image/mm/mm1-3.png");
                                    characterImages[4] = loadImage("/image/mm/mm1-4.png");
                                    break;
                                case 1:
                                    characterImages[5] = loadImage("/image/mm/mm2-0.png");
                                    characterImages[7] = loadImage("/image/mm/mm2-2.png");
                                    characterImages[8] = loadImage("/image/mm/mm2-3.png");
                                    characterImages[9] = loadImage("/image/mm/mm2-4.png");
                                    break;
                                case 2:
                                    characterImages[10] = loadImage("/image/mm/mm3-0.png");
                                    characterImages[12] = loadImage("/image/mm/mm3-2.png");
                                    characterImages[13] = loadImage("/image/mm/mm3-3.png");
                                    characterImages[14] = loadImage("/image/mm/mm3-4.png");
                                    break;
                                case 3:
                                    characterImages[15] = loadImage("/image/mm/mm4-0.png");
                                    characterImages[17] = loadImage("/image/mm/mm4-2.png");
                                    characterImages[18] = loadImage("/image/mm/mm4-3.png");
                                    characterImages[19] = loadImage("/image/mm/mm4-4.png");
                                    break;
                                case 4:
                                    characterImages[20] = loadImage("/image/mm/mm5-0.png");
                                    characterImages[22] = loadImage("/image/mm/mm5-2.png");
                                    characterImages[23] = loadImage("/image/mm/mm5-3.png");
                                    characterImages[24] = loadImage("/image/mm/mm5-4.png");
                                    break;
                            }
                            // The talk file is picked by place and girl; place 3 with girl 1 reads
                            // /txt/talk3-1.txt.
                            dialogLines = readLines(new StringBuffer().append("/txt/talk").append(locationIndex).append("-").append(talkTarget).append(".txt").toString());
                            lineIndex = 0;
                            segmentEnd = 0;
                            segmentStart = 0;
                            choiceIndex = 0;
                            scene = SCENE_DIALOG;
                        } else {
                            message = "没到约好的时间";
                            messageShown = true;
                        }
                    }
                    break;
            }
            keyAction = 0;
        }
        // Right soft opens the pause menu at its first row.
        if (keyAction == -70) {
            if (!messageShown) {
                pauseMenuIndex = 0;
                pauseMenuOpen = true;
            }
            keyAction = 0;
        }

    }

    /**
     * Call flow. On the card list, left and right step through the five girls, with pageNumber
     * following. Fire on a known girl opens the weekday choice (stage 1), the next fire opens the
     * place list (stage 2), and fire on an open, affordable place builds the call (stage 3). Right
     * soft steps back one stage or leaves the card list, and does nothing during the call.
     */
    private void updateCardSelect() {
        if (keyAction == -10 || keyAction == KEY_NUM2) {
            if (inDate) {
                if (dateStage == 1) {
                    if (weekdayChoice == 7) {
                        cursorY -= 18;
                        weekdayChoice = 6;
                    }
                } else if (dateStage == 2) {
                    // Up and down stay within the current column: places 1 to 7 or places 8 to 14.
                    if (locationIndex >= 1 && locationIndex <= 7) {
                        if (locationIndex > 1) {
                            locationIndex--;
                        }
                    } else if (locationIndex >= 8 && locationIndex <= 14 && locationIndex > 8) {
                        locationIndex--;
                    }
                }
            }
            redrawNeeded = true;
            keyAction = 0;
        }
        if (keyAction == -20 || keyAction == KEY_NUM8) {
            if (inDate) {
                if (dateStage == 1) {
                    if (weekdayChoice == 6) {
                        cursorY += 18;
                        weekdayChoice = 7;
                    }
                } else if (dateStage == 2) {
                    if (locationIndex >= 1 && locationIndex <= 7) {
                        if (locationIndex < 7) {
                            locationIndex++;
                        }
                    } else if (locationIndex >= 8 && locationIndex <= 14 && locationIndex < 14) {
                        locationIndex++;
                    }
                }
            }
            redrawNeeded = true;
            keyAction = 0;
        }
        // In the place list, left jumps from the right column to the same row on the left (10
        // becomes 3), and right does the reverse.
        if (keyAction == -30 || keyAction == KEY_NUM4) {
            if (!inDate) {
                if (cardIndex > 0) {
                    cardIndex--;
                }
                if (pageNumber > 1) {
                    pageNumber--;
                }
            } else if (dateStage == 2 && locationIndex >= 8 && locationIndex <= 14) {
                locationIndex -= 7;
            }
            redrawNeeded = true;
            keyAction = 0;
        }
        if (keyAction == -40 || keyAction == KEY_NUM6) {
            if (!inDate) {
                if (cardIndex < 4) {
                    cardIndex++;
                }
                if (pageNumber < pageCount) {
                    pageNumber++;
                }
            } else if (dateStage == 2 && locationIndex >= 1 && locationIndex <= 7) {
                locationIndex += 7;
            }
            redrawNeeded = true;
            keyAction = 0;
        }
        if (keyAction == -50 || keyAction == KEY_NUM5 || keyAction == -60) {
            if (!inDate) {
                if (unlocked[cardIndex]) {
                    inDate = true;
                    dateStage = 1;
                    weekdayChoice = 6;
                    locationIndex = 1;
                    cursorX = 90;
                    cursorY = 162;
                }
            } else if (dateStage == 1) {
                dateStage = 2;
                cursorX = 34;
                cursorY = 55;
            } else if (dateStage == 2) {
                // Place 13 opens only in months 7 to 9 and place 14 only in months 12 to 2. The
                // cost is checked against money here but paid only if the call succeeds.
                if (locationIndex == 13 && month != 7 && month != 8 && month != 9
                        || locationIndex == 14 && month != 12 && month != 1 && month != 2) {
                    message = "地点未开放";
                    messageShown = true;
                } else if (Integer.parseInt(locations[locationIndex][1]) > money) {
                    message = "资金不够";
                    messageShown = true;
                } else {
                    dateStage = 3;
                    talkTarget = cardIndex;
                    // talkIndex is the pose used at this place: 0, 1, 2 or 3.
                    switch (locationIndex) {
                        case 1:
                        case 3:
                        case 5:
                        case 6:
                        case 8:
                        case 9:
                            talkIndex = 1;
                            break;
                        case 2:
                        case 4:
                        case 10:
                        case 11:
                            talkIndex = 0;
                            break;
                        case 7:
                        case 13:
                            talkIndex = 2;
                            break;
                        case 12:
                        case 14:
                            talkIndex = 3;
                            break;
                    }
                    reactionType = 0;
                    dialogLines = buildCallLines(cardIndex);
                    lineIndex = 0;
                    segmentEnd = 0;
                    segmentStart = 0;
                }
            } else if (dateStage == 3) {
                // Pages the call like drawDialogs, and a press on the last line ends the call. On
                // success the date is booked and its cost paid; in every case the day advances.
                if (lineIndex < dialogLines.length - 1) {
                    if (segmentEnd == dialogLines[lineIndex].length()) {
                        lineIndex++;
                        segmentEnd = 0;
                        segmentStart = 0;
                    } else {
                        // More than two rows remained, so skip past the two just shown.
                        segmentStart = segmentEnd + charsPerLine;
                        segmentEnd = segmentStart + charsPerLine;
                    }
                } else {
                    dialogLines = (String[]) null;
                    inDate = false;
                    if (dateSucceeded) {
                        hasAppointment = true;
                        scheduleDate(year, month, day, weekday);
                        money -= Integer.parseInt(locations[locationIndex][1]);
                    }
                    advanceDay();
                    scene = SCENE_MAIN_MENU;
                }
            }
            redrawNeeded = true;
            keyAction = 0;
        }
        if (keyAction == -70) {
            if (!inDate) {
                scene = SCENE_MAIN_MENU;
            } else if (dateStage == 1) {
                inDate = false;
                weekdayChoice = 6;
                locationIndex = 1;
                dateStage = 0;
            } else if (dateStage == 2) {
                weekdayChoice = 6;
                locationIndex = 1;
                dateStage = 1;
                cursorX = 90;
                cursorY = 162;
            }
            redrawNeeded = true;
            keyAction = 0;
        }
    }

    /**
     * Menu rows 0 to 3 move with up and down without wrapping. In the job text the key is not
     * cleared, so holding up or down scrolls one line per update.
     */
    private void updateWorkMenu() {
        if (keyAction == -10 || keyAction == KEY_NUM2) {
            if (workListOpen) {
                if (workListScroll > 0) {
                    workListScroll--;
                }
            } else {
                if (workMenuIndex > 0) {
                    workMenuIndex--;
                }
                keyAction = 0;
            }
            redrawNeeded = true;
        }
        if (keyAction == -20 || keyAction == KEY_NUM8) {
            if (workListOpen) {
                if (workListScroll < workLines.length - 1) {
                    workListScroll++;
                }
            } else {
                if (workMenuIndex < 3) {
                    workMenuIndex++;
                }
                keyAction = 0;
            }
            redrawNeeded = true;
        }
        // In the job text, fire starts that job's minigame and asks for the work track. uiImages
        // 6, 7, 8, 10 and 11 are freed first, and each minigame reloads them when it ends.
        if (keyAction == -50 || keyAction == KEY_NUM5 || keyAction == -60) {
            if (workListOpen) {
                uiImages[6] = null;
                uiImages[7] = null;
                uiImages[8] = null;
                uiImages[10] = null;
                uiImages[11] = null;
                switch (workMenuIndex) {
                    case 0:
                        workLines = (String[]) null;
                        setupMemoryGame();
                        pendingMusic = 3;
                        break;
                    case 1:
                        workLines = (String[]) null;
                        setupMatchGame();
                        pendingMusic = 3;
                        break;
                    case 2:
                        workLines = (String[]) null;
                        setupPowerGame();
                        pendingMusic = 3;
                        break;
                }
            } else {
                switch (workMenuIndex) {
                    case 0:
                        workListOpen = true;
                        workListScroll = 0;
                        workLines = readLines("/txt/work1.txt");
                        break;
                    case 1:
                        // Job 1 needs girl 1 known and job 2 needs girl 3 known; otherwise a
                        // message is shown and the text stays closed.
                        if (!unlocked[1]) {
                            message = "打工项目未开启";
                            messageShown = true;
                            break;
                        }
                        workListOpen = true;
                        workListScroll = 0;
                        workLines = readLines("/txt/work2.txt");
                        break;
                    case 2:
                        if (!unlocked[3]) {
                            message = "打工项目未开启";
                            messageShown = true;
                            break;
                        }
                        workListOpen = true;
                        workListScroll = 0;
                        workLines = readLines("/txt/work3.txt");
                        break;
                    case 3:
                        workMenuOpen = false;
                        break;
                }
            }
            redrawNeeded = true;
            keyAction = 0;
        }
        if (keyAction == -70) {
            if (workListOpen) {
                workLines = (String[]) null;
                workListOpen = false;
            } else {
                workMenuOpen = false;
            }
            redrawNeeded = true;
            keyAction = 0;
        }

    }

    /**
     * Five rows with wrapping: resume, save, help, music and quit. Only fire and left soft select
     * here, not key 5.
     */
    private void updatePauseMenu() {
        if (keyAction == -10 || keyAction == KEY_NUM2) {
            if (pauseMenuIndex > 0) {
                pauseMenuIndex--;
            } else {
                pauseMenuIndex = 4;
            }
            keyAction = 0;
        }
        if (keyAction == -20 || keyAction == KEY_NUM8) {
            if (pauseMenuIndex < 4) {
                pauseMenuIndex++;
            } else {
                pauseMenuIndex = 0;
            }
            keyAction = 0;
        }
        if (keyAction == -60 || keyAction == -50) {
            switch (pauseMenuIndex) {
                case 0:
                    pauseMenuOpen = false;
                    break;
                case 1:
                    saveProgress();
                    break;
                // Help goes through the loader. pauseMenuOpen stays true, so the pause menu is
                // still open when help returns to the game.
                case 2:
                    stage = 0;
                    screenId = 104;
                    nextScreenId = SCREEN_HELP;
                    //返回ID
                    returnScreenId = SCREEN_GAME;
                    break;
                // Turning music on here asks for track 2, the in-game track.
                case 3:
                    if (musicOn) {
                        musicOn = false;
                        stopMusic();
                    } else if (!musicOn) {
                        musicOn = true;
                        pendingMusic = 2;
                    }
                    break;
                // The quit prompt takes priority over every screen in paint and updateState.
                case 4:
                    quitPromptShown = true;
                    break;
            }
            keyAction = 0;
        }
        if (keyAction == -70) {
            pauseMenuOpen = false;
            keyAction = 0;
        }

    }

    /**
     * Left and right change the girl and the page together, and right soft returns home.
     */
    private void updateProfile() {
        if (keyAction == -30 || keyAction == KEY_NUM4) {
            if (cardIndex > 0) {
                cardIndex--;
            }
            if (pageNumber > 1) {
                pageNumber--;
            }
            redrawNeeded = true;
            keyAction = 0;
        }
        if (keyAction == -40 || keyAction == KEY_NUM6) {
            if (cardIndex < 4) {
                cardIndex++;
            }
            if (pageNumber < pageCount) {
                pageNumber++;
            }
            redrawNeeded = true;
            keyAction = 0;
        }
        if (keyAction == -70) {
            scene = SCENE_MAIN_MENU;
            redrawNeeded = true;
            keyAction = 0;
        }

    }

    private void updateChoice() {
        if (keyAction == -10 || keyAction == KEY_NUM2) {
            if (textBoxVisible) {
                if (choiceIndex > 0) {
                    choiceIndex--;
                }
            }
            keyAction = 0;
        }
        if (keyAction == -20 || keyAction == KEY_NUM8) {
            if (textBoxVisible) {
                if (choiceIndex < 2) {
                    choiceIndex++;
                }
            }
            keyAction = 0;
        }
        if (keyAction == -50 || keyAction == KEY_NUM5 || keyAction == -60) {
            if (textBoxVisible) {
                lineIndex += choiceIndex;
                switch (choiceIndex) {
                    case 0:
                        reactionType = 3;
                        affection[talkTarget] += 3;
                        break;
                    case 1:
                        reactionType = 1;
                        affection[talkTarget] += 0;
                        break;
                    case 2:
                        reactionType = 2;
                        affection[talkTarget] -= 3;
                        break;
                }
                // Only the upper limit is applied here.
                if (affection[talkTarget] > 100) {
                    affection[talkTarget] = 100;
                }
                choiceIndex = 0;
                textBoxVisible = false;
            } else if (segmentEnd == dialogLines[lineIndex].length()) {
                if (lineIndex >= 1 && lineIndex <= 3) {
                    lineIndex = 4;
                    segmentEnd = 0;
                    segmentStart = 0;
                } else if (lineIndex >= 5 && lineIndex <= 7) {
                    // End of the date: the extra poses are freed, the UI images freed at the start
                    // are reloaded, the appointment is cleared and the day advances.
                    dialogLines = (String[]) null;
                    switch (talkTarget) {
                        case 0:
                            characterImages[0] = null;
                            characterImages[2] = null;
                            characterImages[3] = null;
                            characterImages[4] = null;
                            break;
                        case 1:
                            characterImages[5] = null;
                            characterImages[7] = null;
                            characterImages[8] = null;
                            characterImages[9] = null;
                            break;
                        case 2:
                            characterImages[10] = null;
                            characterImages[12] = null;
                            characterImages[13] = null;
                            characterImages[14] = null;
                            break;
                        case 3:
                            characterImages[15] = null;
                            characterImages[17] = null;
                            characterImages[18] = null;
                            characterImages[19] = null;
                            break;
                        case 4:
                            characterImages[20] = null;
                            characterImages[22] = null;
                            characterImages[23] = null;
                            characterImages[24] = null;
                            break;
                    }
                    uiImages[6] = loadImage("/image/ui/c1.png");
                    uiImages[7] = loadImage("/image/ui/c2.png");
                    uiImages[8] = loadImage("/image/ui/c3.png");
                    uiImages[9] = loadImage("/image/ui/c4.png");
                    uiImages[10] = loadImage("/image/ui/c5.png");
                    uiImages[11] = loadImage("/image/ui/c6.png");
                    weekdayChoice = 6;
                    locationIndex = 1;
                    hasAppointment = false;
                    advanceDay();
                    scene = SCENE_MAIN_MENU;
                } else {
                    lineIndex++;
                    segmentEnd = 0;
                    segmentStart = 0;
                    if (lineIndex == 1 || lineIndex == 5) {
                        textBoxVisible = true;
                    }
                }
            } else {
                // More rows remain, so advance past the two just shown.
                segmentStart = segmentEnd + charsPerLine;
                segmentEnd = segmentStart + charsPerLine;
            }
            keyAction = 0;
        }
        // Right soft has no effect during a date.
        if (keyAction == -70) {
            keyAction = 0;
        }
    }

    /**
     * Any key closes the message. The redraw flag makes the screens that draw only on demand
     * repaint without the box.
     */
    private void updateMessage() {
        if (keyAction != 0) {
            messageShown = false;
            redrawNeeded = true;
            keyAction = 0;
        }

    }

    /**
     * Draws only while redrawNeeded is set. During the call (stage 3) the flag is never cleared,
     * so the dialog redraws every paint.
     */
    private void drawCardList(Graphics graphics) {
        if (redrawNeeded) {
            drawPanel(graphics, 0, 0, 240, 320);
            if (!inDate) {
                if (unlocked[cardIndex]) {
                    drawOutlinedText(graphics, profiles[cardIndex][0], 15, 18, 4417925, 0xFFFFFF, 0);
                    drawSpriteParts(graphics, characterImages, 240 / 2, 260,
                            cardIndex, 0, 0, imageLayout.characterSprites, imageLayout.characterSpriteParts, 0);
                    drawFooterLabels(graphics, buttonLabels, 2, 1);
                } else {
                    drawOutlinedText(graphics, "？？？", 15, 18, 4417925, 0xFFFFFF, 0);
                    drawOutlinedText(graphics, "暂", 240 / 2, 70, 4417925, 0xFFFFFF, Graphics.TOP | Graphics.HCENTER);
                    drawOutlinedText(graphics, "无", 240 / 2, 130, 4417925, 0xFFFFFF, Graphics.TOP | Graphics.HCENTER);
                    drawFooterLabels(graphics, buttonLabels, -1, 1);
                }
                drawOutlinedText(graphics, new StringBuffer().append("<< ").append(pageNumber).append("/").append(pageCount).append(" >>").toString(), 240 / 2, 320 - 10, 0, 0xFFFFFF, Graphics.BOTTOM | Graphics.HCENTER);
                redrawNeeded = false;
                return;
            }
            if (dateStage == 1) {
                drawPanel(graphics, 55, 120, 130, 85);
                drawOutlinedText(graphics, "约会时间", 120, 133, 4417925, 0xFFFFFF, Graphics.TOP | Graphics.HCENTER);
                drawOutlinedText(graphics, "星期六", 120, 157, 4417925, 0xFFFFFF, Graphics.TOP | Graphics.HCENTER);
                drawOutlinedText(graphics, "星期天", 120, 175, 4417925, 0xFFFFFF, Graphics.TOP | Graphics.HCENTER);
                drawSpriteParts(graphics, uiImages, cursorX - 8, cursorY + 2, 0, 6, 0,
                        imageLayout.uiSprites, imageLayout.uiSpriteParts, 0);
                drawFooterLabels(graphics, buttonLabels, 0, 1);
                redrawNeeded = false;
                return;
            }
            if (dateStage == 2) {
                drawPanel(graphics, 20, 20, 200, 200);
                drawOutlinedText(graphics, "约会地点", 120, 31, 4417925, 0xFFFFFF, Graphics.TOP | Graphics.HCENTER);
                for (int i = 1; i <= 14; i++) {
                    if (i >= 1 && i <= 7) {
                        drawOutlinedText(graphics, locations[i][0], 40, 30 + (i - 1) * 20 + 20, 4417925, 0xFFFFFF, 0);
                    } else if (i >= 8 && i <= 14) {
                        // Seasonal places outside their months are drawn in 0xBBBBBB instead of
                        // white.
                        if (i == 13 && month != 7 && month != 8 && month != 9) {
                            drawOutlinedText(graphics, locations[i][0], 145, 50 + (i - 7 - 1) * 20, 4417925, 12303291, 0);
                        } else if (i == 14 && month != 12 && month != 1 && month != 2) {
                            drawOutlinedText(graphics, locations[i][0], 145, 50 + (i - 7 - 1) * 20, 4417925, 12303291, 0);
                        } else {
                            drawOutlinedText(graphics, locations[i][0], 145, 50 + (i - 7 - 1) * 20, 4417925, 0xFFFFFF, 0);
                        }
                    }
                }
                // The cost line also shows the open months of the two seasonal places.
                if (locationIndex == 13) {
                    drawOutlinedText(graphics, new StringBuffer().append("花费:").append(locations[locationIndex][1]).append("(7~9)").toString(), 120, 190, 4417925, 0xFFFFFF, Graphics.TOP | Graphics.HCENTER);
                } else if (locationIndex == 14) {
                    drawOutlinedText(graphics, new StringBuffer().append("花费:").append(locations[locationIndex][1]).append("(12~2)").toString(), 120, 190, 4417925, 0xFFFFFF, Graphics.TOP | Graphics.HCENTER);
                } else {
                    drawOutlinedText(graphics, new StringBuffer().append("花费:").append(locations[locationIndex][1]).toString(), 120, 190, 4417925, 0xFFFFFF, Graphics.TOP | Graphics.HCENTER);
                }
                if (locationIndex >= 1 && locationIndex <= 7) {
                    drawSpriteParts(graphics, uiImages, cursorX, cursorY + (locationIndex - 1) * 20 + 2, 0, 6, 0,
                            imageLayout.uiSprites, imageLayout.uiSpriteParts, 0);
                } else if (locationIndex >= 8 && locationIndex <= 14) {
                    // (locationIndex - 1) / 7 is 1 for places 8 to 14, which moves the cursor 100
                    // px right, and the row restarts at 0. Example: place 10 puts the cursor at x
                    // 134, y 55 + 2 * 20 + 2 = 97.
                    drawSpriteParts(graphics, uiImages, cursorX + (locationIndex - 1) / 7 * 100, cursorY + (locationIndex - 7 - 1) * 20 + 2, 0, 6, 0,
                            imageLayout.uiSprites, imageLayout.uiSpriteParts, 0);
                }
                redrawNeeded = false;
                return;
            }
            if (dateStage == 3) {
                drawOutlinedText(graphics, profiles[cardIndex][0], 15, 18, 4417925, 0xFFFFFF, 0);
                drawSpriteParts(graphics, characterImages, 240 / 2, 239, cardIndex, 0,
                        0, imageLayout.characterSprites, imageLayout.characterSpriteParts, 0);
                drawSpriteParts(graphics, uiImages, 240 / 2, 320, 1, 1, 0,
                        imageLayout.uiSprites, imageLayout.uiSpriteParts, 0);
                drawSpriteParts(graphics, uiImages, 0, 266, 1, 2, 0,
                        imageLayout.uiSprites, imageLayout.uiSpriteParts, 0);
                drawDialogs(graphics, dialogLines, textX, textY, subtitleX, subtitleY, charsPerLine);
            }
        }

    }

    /**
     * Seven label rows, 28 px apart. A known girl gets her field values, an unknown one question
     * marks. The portrait is drawn inside the loop for rows 0 to 4, so it is drawn five times at
     * the same spot.
     */
    private void drawProfile(Graphics graphics) {
        if (redrawNeeded) {
            drawPanel(graphics, 0, 0, 240, 320);
            drawFooterLabels(graphics, buttonLabels, -1, 1);
            drawOutlinedText(graphics, new StringBuffer().append("<< ").append(pageNumber).append("/").append(pageCount).append(" >>").toString(), 120, 310, 0, 0xFFFFFF, Graphics.BOTTOM | Graphics.HCENTER);
            for (int i = 0; i < 7; i++) {
                drawOutlinedText(graphics, profileLabels[i], 12, 20 + i * 28, 4417925, 0xFFFFFF, 0);
                if (unlocked[cardIndex]) {
                    switch (i) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                            drawSpriteParts(graphics, characterImages, 180, 120, cardIndex, 0, 0,
                                    imageLayout.profileSprites, imageLayout.characterSpriteParts, 0);
                            break;
                        default:
                            break;
                    }
                    if (i == 6) {
                        // The last field is split after 4 characters, and the rest goes on the
                        // next row at the left margin.
                        drawOutlinedText(graphics, profiles[cardIndex][i].substring(0, 4), 147, 20 + i * 28, 4417925, 0xFFFFFF, 0);
                        drawOutlinedText(graphics, profiles[cardIndex][i].substring(4, profiles[cardIndex][i].length()), 12, 20 + (i + 1) * 28, 4417925,
                                0xFFFFFF, 0);
                    } else {
                        drawOutlinedText(graphics, profiles[cardIndex][i], 57, 20 + i * 28, 4417925, 0xFFFFFF, 0);
                    }
                } else {
                    drawOutlinedText(graphics, "暂", 190, 30, 4417925, 0xFFFFFF, Graphics.TOP | Graphics.HCENTER);
                    drawOutlinedText(graphics, "无", 190, 90, 4417925, 0xFFFFFF, Graphics.TOP | Graphics.HCENTER);
                    if (i == 6) {
                        drawOutlinedText(graphics, "？", 152, 20 + i * 28, 4417925, 0xFFFFFF, 0);
                    } else {
                        drawOutlinedText(graphics, "？", 62, 20 + i * 28, 4417925, 0xFFFFFF, 0);
                    }
                }
            }
            redrawNeeded = false;
        }
    }

    /**
     * Row 3 shows label 3 or 5 depending on musicOn. The arrows on both sides of the selected row
     * blink with tick.
     */
    private void drawPauseMenu(Graphics graphics) {
        drawPanel(graphics, 134, 200, 106, 120);
        for (int i = 0; i < 5; i++) {
            if (i == 3) {
                if (musicOn) {
                    drawOutlinedText(graphics, pauseMenuLabels[3], 187, 212 + i * 20, 4417925, 0xFFFFFF, Graphics.TOP | Graphics.HCENTER);
                } else {
                    drawOutlinedText(graphics, pauseMenuLabels[5], 187, 212 + i * 20, 4417925, 0xFFFFFF, Graphics.TOP | Graphics.HCENTER);
                }
            } else {
                drawOutlinedText(graphics, pauseMenuLabels[i], 187, 212 + i * 20, 4417925, 0xFFFFFF, Graphics.TOP | Graphics.HCENTER);
            }
        }
        drawSpriteParts(graphics, uiImages, 137, 218 + pauseMenuIndex * 20 + 2, 0, 6,
                tick % 2, imageLayout.uiSprites, imageLayout.uiSpriteParts, 0);
        drawSpriteParts(graphics, uiImages, 237, 218 + pauseMenuIndex * 20 + 2 + 5, 0, 5,
                tick % 2, imageLayout.uiSprites, imageLayout.uiSpriteParts, 0);
    }

    /**
     * The job text shows 12 lines from workListScroll, 20 px apart. The menu greys out jobs whose
     * girl is not yet known and shows the description of the selected row.
     */
    private void drawWorkMenu(Graphics graphics) {
        if (redrawNeeded) {
            if (workListOpen) {
                drawPanel(graphics, 0, 0, 240, 320);
                drawFooterLabels(graphics, buttonLabels, 3, 1);
                for (int line = workListScroll; line < workListScroll + 12; line++) {
                    if (line < workLines.length) {
                        drawOutlinedText(graphics, workLines[line], 120, 20 + (line - workListScroll) * 20, 4417925, 0xFFFFFF, Graphics.TOP | Graphics.HCENTER);
                    }
                }
            } else {
                drawPanel(graphics, 130, 44, 110, 97);
                for (int i = 0; i < workMenu.length; i++) {
                    if (i == 1 && !unlocked[1]) {
                        drawOutlinedText(graphics, workMenu[i][0], 185, 54 + i * 20, 4417925, 12303291, Graphics.TOP | Graphics.HCENTER);
                    } else if (i == 2 && !unlocked[3]) {
                        drawOutlinedText(graphics, workMenu[i][0], 185, 54 + i * 20, 4417925, 12303291, Graphics.TOP | Graphics.HCENTER);
                    } else {
                        drawOutlinedText(graphics, workMenu[i][0], 185, 54 + i * 20, 4417925, 0xFFFFFF, Graphics.TOP | Graphics.HCENTER);
                    }
                }
                drawSpriteParts(graphics, uiImages, 145, 54 + workMenuIndex * 20 + 7, 0, 6, 0,
                        imageLayout.uiSprites, imageLayout.uiSpriteParts, 0);
                drawSpriteParts(graphics, uiImages, 225, 54 + workMenuIndex * 20 + 7, 0, 5, 0,
                        imageLayout.uiSprites, imageLayout.uiSpriteParts, 0);
                drawItemDescription(graphics, workMenu, workMenuIndex);
            }
            redrawNeeded = false;
        }
    }

    /**
     * A 200x32 box centred on cx, with a 5 px inner border.
     */
    private void drawMessageBox(Graphics g, int cx, int cy) {
        g.setColor(9543420);
        g.fillRoundRect(cx - 100, cy, 200, 32, 5, 5);
        g.setColor(4077661);
        g.fillRoundRect(cx - 100 + 5, cy + 5, 200 - 10, 32 - 10, 5, 5);
        drawOutlinedText(g, message, cx, cy + 3, 4417925, 0xFFFFFF, Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * Year, month and day are each drawn as two digits with a leading zero, then the weekday
     * glyph, part weekday - 1. Example: month 9 draws 0 at x 15 and 9 at x 21.
     */
    private void drawDate(Graphics g, int year, int month, int day, int weekday) {
        if (year > 9) {
            drawSpriteParts(g, uiImages, 0, 46, 4, 0, year / 10, imageLayout.uiSprites, imageLayout.uiSpriteParts, 0);
            drawSpriteParts(g, uiImages, 6, 46, 4, 0, year % 10, imageLayout.uiSprites, imageLayout.uiSpriteParts, 0);
        } else {
            drawSpriteParts(g, uiImages, 0, 46, 4, 0, 0, imageLayout.uiSprites, imageLayout.uiSpriteParts, 0);
            drawSpriteParts(g, uiImages, 6, 46, 4, 0, year, imageLayout.uiSprites, imageLayout.uiSpriteParts, 0);
        }
        if (month > 9) {
            drawSpriteParts(g, uiImages, 15, 46, 4, 0, month / 10, imageLayout.uiSprites, imageLayout.uiSpriteParts, 0);
            drawSpriteParts(g, uiImages, 21, 46, 4, 0, month % 10, imageLayout.uiSprites, imageLayout.uiSpriteParts, 0);
        } else {
            drawSpriteParts(g, uiImages, 15, 46, 4, 0, 0, imageLayout.uiSprites, imageLayout.uiSpriteParts, 0);
            drawSpriteParts(g, uiImages, 21, 46, 4, 0, month, imageLayout.uiSprites, imageLayout.uiSpriteParts, 0);
        }
        if (day > 9) {
            drawSpriteParts(g, uiImages, 30, 46, 4, 0, day / 10, imageLayout.uiSprites, imageLayout.uiSpriteParts, 0);
            drawSpriteParts(g, uiImages, 36, 46, 4, 0, day % 10, imageLayout.uiSprites, imageLayout.uiSpriteParts, 0);
        } else {
            drawSpriteParts(g, uiImages, 30, 46, 4, 0, 0, imageLayout.uiSprites, imageLayout.uiSpriteParts, 0);
            drawSpriteParts(g, uiImages, 36, 46, 4, 0, day, imageLayout.uiSprites, imageLayout.uiSpriteParts, 0);
        }
        drawSpriteParts(g, uiImages, 47, 46, 4, 1, weekday - 1, imageLayout.uiSprites, imageLayout.uiSpriteParts, 0);
    }

    // 从右向左逐位绘制数字
    private void drawNumberRight(Graphics g, int value, int cx, int cy) {
        // Right-aligned: starts at cx and moves 8 px left per digit, lowest digit first. Example:
        // 1250 at cx 240 draws 0 at 232, 5 at 224, 2 at 216 and 1 at 208.
        int length = String.valueOf(value).length();
        for (int i = 0; i < length; i++) {
            cx -= 8;
            drawSpriteParts(g, uiImages, cx, cy - 9, 3, value % 10, 0, imageLayout.uiSprites,
                    imageLayout.uiSpriteParts, 0);
            value /= 10;
        }
    }

    // 三位数字显示
    private void drawNumber(Graphics g, int value, int x, int y) {
        // Always three digits with leading zeros, 9 px apart; 45 draws 0, 4, 5. The clamps in
        // drawRollResult keep stats at 999 or less.
        if (value > 99) {
            int rest = value % 100;
            drawSpriteParts(g, uiImages, x, y, 3, value / 100, 0, imageLayout.uiSprites, imageLayout.uiSpriteParts, 0);
            drawSpriteParts(g, uiImages, x + 9, y, 3, rest / 10, 0, imageLayout.uiSprites, imageLayout.uiSpriteParts, 0);
            drawSpriteParts(g, uiImages, x + 18, y, 3, rest % 10, 0, imageLayout.uiSprites, imageLayout.uiSpriteParts, 0);
            return;
        }
        if (value > 9) {
            drawSpriteParts(g, uiImages, x, y, 3, 0, 0, imageLayout.uiSprites, imageLayout.uiSpriteParts, 0);
            drawSpriteParts(g, uiImages, x + 9, y, 3, value / 10, 0, imageLayout.uiSprites, imageLayout.uiSpriteParts, 0);
            drawSpriteParts(g, uiImages, x + 18, y, 3, value % 10, 0, imageLayout.uiSprites, imageLayout.uiSpriteParts, 0);
            return;
        }
        drawSpriteParts(g, uiImages, x, y, 3, 0, 0, imageLayout.uiSprites, imageLayout.uiSpriteParts, 0);
        drawSpriteParts(g, uiImages, x + 9, y, 3, 0, 0, imageLayout.uiSprites, imageLayout.uiSpriteParts, 0);
        drawSpriteParts(g, uiImages, x + 18, y, 3, value % 10, 0, imageLayout.uiSprites, imageLayout.uiSpriteParts, 0);
    }

    // 在各属性旁显示增减值
    private void drawStatChanges(Graphics g, int[] deltas) {
        // Each nonzero delta is drawn 8 px above its stat as a sign glyph (frame 10) followed by
        // one or two digits, with part 0 for gains and part 1 for losses. Example: -12 draws the
        // sign, 1 and 2 at x, x + 6 and x + 11.
        for (int i = 0; i < 6; i++) {
            if (deltas[i] != 0) {
                if (deltas[i] > 0) {
                    if (deltas[i] > 9) {
                        drawSpriteParts(g, uiImages, stats[i][1], stats[i][2] - 8, 5, 10, 0, imageLayout.uiSprites, imageLayout.uiSpriteParts, 0);
                        drawSpriteParts(g, uiImages, stats[i][1] + 6, stats[i][2] - 8, 5, deltas[i] / 10, 0, imageLayout.uiSprites, imageLayout.uiSpriteParts, 0);
                        drawSpriteParts(g, uiImages, stats[i][1] + 11, stats[i][2] - 8, 5, deltas[i] % 10, 0, imageLayout.uiSprites, imageLayout.uiSpriteParts, 0);
                    } else {
                        drawSpriteParts(g, uiImages, stats[i][1], stats[i][2] - 8, 5, 10, 0, imageLayout.uiSprites, imageLayout.uiSpriteParts, 0);
                        drawSpriteParts(g, uiImages, stats[i][1] + 6, stats[i][2] - 8, 5, deltas[i], 0, imageLayout.uiSprites, imageLayout.uiSpriteParts, 0);
                    }
                } else if (deltas[i] < 0) {
                    if (deltas[i] < -9) {
                        drawSpriteParts(g, uiImages, stats[i][1], stats[i][2] - 8, 5, 10, 1, imageLayout.uiSprites, imageLayout.uiSpriteParts, 0);
                        drawSpriteParts(g, uiImages, stats[i][1] + 6, stats[i][2] - 8, 5, Math.abs(deltas[i]) / 10, 1, imageLayout.uiSprites, imageLayout.uiSpriteParts, 0);
                        drawSpriteParts(g, uiImages, stats[i][1] + 11, stats[i][2] - 8, 5, Math.abs(deltas[i]) % 10, 1, imageLayout.uiSprites, imageLayout.uiSpriteParts, 0);
                    } else {
                        drawSpriteParts(g, uiImages, stats[i][1], stats[i][2] - 8, 5, 10, 1, imageLayout.uiSprites, imageLayout.uiSpriteParts, 0);
                        drawSpriteParts(g, uiImages, stats[i][1] + 6, stats[i][2] - 8, 5, Math.abs(deltas[i]), 1, imageLayout.uiSprites, imageLayout.uiSpriteParts, 0);
                    }
                }
            }
        }
    }

    private void drawSingleDigit(Graphics g, int cx, int cy, int digit) {
        // Values above 9 are skipped; the memory game passes pick numbers 1 to 8.
        if (digit <= 9) {
            drawSpriteParts(g, uiImages, cx - 3, cy - 5, 4, 0, digit, imageLayout.uiSprites, imageLayout.uiSpriteParts, 0);
        }
    }

    /**
     * The rectangle is framed with 32 px tiles: four corners plus (width - 64) / 32 + 1 edge tiles
     * across and (height - 64) / 32 + 1 down. A 240x320 panel gets 6 across and 9 down.
     */
    private void drawPanel(Graphics g, int x, int y, int width, int height) {
        g.setColor(4077661);
        g.fillRect(x, y, width, height);
        for (int i = 0; i < (width - 64) / 32 + 1; i++) {
            drawSpriteParts(g, uiImages, x + 32 + 32 * i, y + 0, 0, 0, 2,
                    imageLayout.uiSprites, imageLayout.uiSpriteParts, 0);
            drawSpriteParts(g, uiImages, x + 32 + 32 * i, y + height - 32, 0, 2, 2,
                    imageLayout.uiSprites, imageLayout.uiSpriteParts, 0);
        }
        for (int j = 0; j < (height - 64) / 32 + 1; j++) {
            drawSpriteParts(g, uiImages, x + 0, y + 32 + 32 * j, 0, 1, 0,
                    imageLayout.uiSprites, imageLayout.uiSpriteParts, 0);
            drawSpriteParts(g, uiImages, x + width - 32, y + 32 + 32 * j, 0, 1, 1,
                    imageLayout.uiSprites, imageLayout.uiSpriteParts, 0);
        }
        drawSpriteParts(g, uiImages, x + 0, y + 0, 0, 0, 0, imageLayout.uiSprites,
                imageLayout.uiSpriteParts, 0);
        drawSpriteParts(g, uiImages, x + width - 32, y + 0, 0, 0, 1, imageLayout.uiSprites,
                imageLayout.uiSpriteParts, 0);
        drawSpriteParts(g, uiImages, x + 0, y + height - 32, 0, 2, 0, imageLayout.uiSprites,
                imageLayout.uiSpriteParts, 0);
        drawSpriteParts(g, uiImages, x + width - 32, y + height - 32, 0, 2, 1,
                imageLayout.uiSprites, imageLayout.uiSpriteParts, 0);
    }

    /**
     * Draws the background, frame sprites, six stats, date and money only while redrawNeeded is
     * set; this method does not clear the flag.
     */
    private void drawHomeScene(Graphics g, int backgroundIndex) {
        if (redrawNeeded) {
            // One background is kept at a time: the cached slot is freed before the new index
            // loads. Example: going from 0 to 15 frees backgrounds[0] and loads bg15.png.
            if (backgrounds[backgroundIndex] == null) {
                // 释放内存
                backgrounds[cachedBackgroundIndex] = null;
                backgrounds[backgroundIndex] = GameCanvas.loadImage(new StringBuffer().append("/image/bg/bg").append(backgroundIndex).append(".png").toString());
                cachedBackgroundIndex = backgroundIndex;
            }
            g.drawImage(backgrounds[backgroundIndex], 0, 44, 0);
            drawSpriteParts(g, uiImages, 240 / 2, 0, 1, 0, 0,
                    imageLayout.uiSprites, imageLayout.uiSpriteParts, 0);
            drawSpriteParts(g, uiImages, 240 / 2, 320, 1, 1, 0,
                    imageLayout.uiSprites, imageLayout.uiSpriteParts, 0);
            drawSpriteParts(g, uiImages, 0, 266, 1, 2, 0,
                    imageLayout.uiSprites, imageLayout.uiSpriteParts, 0);
            drawSpriteParts(g, uiImages, 0, 44, 1, 3, 0,
                    imageLayout.uiSprites, imageLayout.uiSpriteParts, 0);
            drawSpriteParts(g, uiImages, 191, 238, 1, 4, 0,
                    imageLayout.uiSprites, imageLayout.uiSpriteParts, 0);
            for (int n = 0; n < 6; ++n) {
                this.drawNumber(g, stats[n][0], stats[n][1], stats[n][2]);
            }
            this.drawDate(g, year, month, day, weekday);
            this.drawNumberRight(g, money, 240, 238);
        }
    }

    /**
     * A date: the place's background, the girl in her pose, a face overlay chosen by reaction, the
     * status bar, and either the three-option box or the current dialog line.
     */
    private void drawTalkScene(Graphics g, int bgIndex, int girl, int pose, int reaction) {
        if (backgrounds[bgIndex] == null) {
            backgrounds[cachedBackgroundIndex] = null;
            backgrounds[bgIndex] = loadImage(new StringBuffer().append("/image/bg/bg").append(bgIndex).append(".png").toString());
            cachedBackgroundIndex = bgIndex;
        }
        g.drawImage(backgrounds[bgIndex], 0, 44, 0);
        drawSpriteParts(g, uiImages, 120, 0, 1, 0, 0, imageLayout.uiSprites, imageLayout.uiSpriteParts, 0);
        drawSpriteParts(g, uiImages, 120, 320, 1, 1, 0, imageLayout.uiSprites, imageLayout.uiSpriteParts, 0);
        drawSpriteParts(g, characterImages, 120, 239, girl, pose, 0, imageLayout.characterSprites,
                imageLayout.characterSpriteParts, 0);
        int faceHeight = 0;
        int faceWidth = 0;
        // Face cells are 39x35 for girl 0 and 37x33 for the others.
        switch (girl) {
            case 0:
                faceHeight = 35;
                faceWidth = 39;
                break;
            case 1:
                faceHeight = 33;
                faceWidth = 37;
                break;
            case 2:
                faceHeight = 33;
                faceWidth = 37;
                break;
            case 3:
                faceHeight = 33;
                faceWidth = 37;
                break;
            case 4:
                faceHeight = 33;
                faceWidth = 37;
                break;
            default:
                break;
        }
        // 按回答叠加表情
        if (reaction == 3) {
            // Faces are stacked vertically in the pose 0 image: reaction 1 uses the top cell, 2
            // the second and 3 the third, each placed at spriteOffsets[girl][pose]. Example: girl
            // 0 with reaction 3 cuts from y 70.
            drawClipped(g, characterImages[girl * 5], 0, faceHeight * 2, faceWidth, faceHeight,
                    spriteOffsets[girl][pose][0], spriteOffsets[girl][pose][1], 0, 0);
        } else if (reaction == 2) {
            drawClipped(g, characterImages[girl * 5], 0, faceHeight * 1, faceWidth, faceHeight,
                    spriteOffsets[girl][pose][0], spriteOffsets[girl][pose][1], 0, 0);
        } else if (reaction == 1) {
            drawClipped(g, characterImages[girl * 5], 0, 0, faceWidth, faceHeight,
                    spriteOffsets[girl][pose][0], spriteOffsets[girl][pose][1], 0, 0);
        }
        drawSpriteParts(g, uiImages, 0, 266, 1, 2, 0, imageLayout.uiSprites, imageLayout.uiSpriteParts, 0);
        drawSpriteParts(g, uiImages, 0, 44, 1, 3, 0, imageLayout.uiSprites, imageLayout.uiSpriteParts, 0);
        drawSpriteParts(g, uiImages, 191, 238, 1, 4, 0, imageLayout.uiSprites, imageLayout.uiSpriteParts, 0);
        for (int i = 0; i < 6; i++) {
            drawNumber(g, stats[i][0], stats[i][1], stats[i][2]);
        }
        drawDate(g, year, month, day, weekday);
        drawNumberRight(g, money, 240, 238);
        if (textBoxVisible) {
            drawPanel(g, 0, 57, 240, 150);
            // Options are lines lineIndex to lineIndex + 2, 44 px apart. The first three
            // characters of each are skipped, characters 3 to 11 fill the first row and the rest
            // go 20 px below.
            for (int i = lineIndex; i < lineIndex + 3; i++) {
                if (dialogLines[i].length() - 3 <= 9) {
                    drawOutlinedText(g, dialogLines[i].substring(3, dialogLines[i].length()), 25, 69 + (i - lineIndex) * 44, 4417925, 16777215, 0);
                } else {
                    drawOutlinedText(g, dialogLines[i].substring(3, 12), 25, 69 + (i - lineIndex) * 44, 4417925, 16777215, 0);
                    drawOutlinedText(g, dialogLines[i].substring(12, dialogLines[i].length()), 25, 69 + (i - lineIndex) * 44 + 20, 4417925, 16777215,
                            0);
                }
            }
            drawSpriteParts(g, uiImages, 18, 69 + choiceIndex * 44 + 5, 0, 6, tick % 2, imageLayout.uiSprites, imageLayout.uiSpriteParts, 0);
            return;
        }
        drawDialogs(g, dialogLines, textX, textY, subtitleX, subtitleY, charsPerLine);
    }

    /**
     * Cell i sits at (x1 + (i % 5) * 19, y1 + (i / 5) * 19); at the default origin, cell 7 is at
     * (192, 72). The selected cell blinks, and so does cell 9 on the day of an appointment; the
     * cursor cycles through six parts.
     */
    private void drawSlotGrid(Graphics g, int x1, int y1) {
        for (int i = 0; i < 10; ++i) {
            drawSpriteParts(g, uiImages, x1 + i % 5 * 19, y1 + i / 5 * 19, 2, 10, 0, imageLayout.uiSprites, imageLayout.uiSpriteParts, 0);
            if (i == this.gridIndex && !this.pauseMenuOpen && !this.messageShown) {
                drawSpriteParts(g, uiImages, x1 + i % 5 * 19, y1 + i / 5 * 19, 2, i, this.tick % 2, imageLayout.uiSprites, imageLayout.uiSpriteParts, 0);
            } else {
                drawSpriteParts(g, uiImages, x1 + i % 5 * 19, y1 + i / 5 * 19, 2, i, 0, imageLayout.uiSprites, imageLayout.uiSpriteParts, 0);
            }
            if (i != 9 || !this.hasAppointment || this.year != this.savedYear || this.month != this.savedMonth || this.day != this.savedDay || this.weekday != this.savedWeekday)
                continue;
            drawSpriteParts(g, uiImages, x1 + i % 5 * 19, y1 + i / 5 * 19, 2, i, this.tick % 2, imageLayout.uiSprites, imageLayout.uiSpriteParts, 0);
        }
        if (!this.pauseMenuOpen && !this.messageShown) {
            drawSpriteParts(g, uiImages, this.gridX + this.gridIndex % 5 * 19, this.gridY + this.gridIndex / 5 * 19, 2, 11, this.tick % 6, imageLayout.uiSprites, imageLayout.uiSpriteParts, 0);
        }
        if (!this.workMenuOpen) {
            this.drawItemDescription(g, this.jobItems, this.gridIndex);
        }
    }

    /**
     * One activity roll spread over paints. Phase one counts 10 frames of spin in animFrame, then
     * a roll of 1 to 100 picks the better or worse outcome and fills statDeltas. Phase two shows
     * the result and deltas for 10 frames, then applies them, adds affection, advances the day and
     * checks unlocks.
     */
    private void drawRollResult(Graphics g, int slotIndex) {
        int n;
        if (slotIndex >= 6) {
            slotSelected = false;
            backgroundIndex = 0;
            return;
        }
        if (rollTimer == 0) {
            drawSpriteParts(g, uiImages, 240 / 2, 160, slotIndex + 6, 0, animFrame % 2,
                    imageLayout.uiSprites, imageLayout.uiSpriteParts, 0);
            if (pauseMenuOpen) {
                return;
            }
            if (animFrame < 10) {
                animFrame++;
                return;
            }
            // For slots 0 to 4 the better outcome needs a roll at or below 100 minus stat 5; with
            // stat 5 at 30, rolls 1 to 70 win. Slot 5 uses a fixed 70. Better outcomes raise the
            // slot's stat by 4 to 8 (slot 4 raises stat 4 by 8 to 12) and stat 5 by 6. Worse ones
            // raise it less and stat 5 by 8. Slot 5 lowers stat 5 by 25 to 30, or by 15 to 25 on
            // the worse outcome.
            rollTimer = randomInt(1, 100);
            switch (slotIndex) {
                case 0: {
                    if (rollTimer <= 100 - stats[5][0]) {
                        statDeltas[0] = randomInt(4, 8);
                        statDeltas[1] = 0;
                        statDeltas[2] = 0;
                        statDeltas[3] = randomInt(-2, 0);
                        statDeltas[4] = randomInt(0, 2);
                        statDeltas[5] = 6;
                        rollFavorable = true;
                        break;
                    }
                    statDeltas[0] = randomInt(1, 2);
                    statDeltas[1] = 0;
                    statDeltas[2] = 0;
                    statDeltas[3] = randomInt(-4, -2);
                    statDeltas[4] = 0;
                    statDeltas[5] = 8;
                    rollFavorable = false;
                    break;
                }
                case 1: {
                    if (rollTimer <= 100 - stats[5][0]) {
                        statDeltas[0] = 0;
                        statDeltas[1] = randomInt(4, 8);
                        statDeltas[2] = randomInt(-2, 0);
                        statDeltas[3] = 0;
                        statDeltas[4] = randomInt(0, 2);
                        statDeltas[5] = 6;
                        rollFavorable = true;
                        break;
                    }
                    statDeltas[0] = 0;
                    statDeltas[1] = randomInt(1, 2);
                    statDeltas[2] = randomInt(-4, -2);
                    statDeltas[3] = 0;
                    statDeltas[4] = 0;
                    statDeltas[5] = 8;
                    rollFavorable = false;
                    break;
                }
                case 2: {
                    if (rollTimer <= 100 - stats[5][0]) {
                        statDeltas[0] = 0;
                        statDeltas[1] = randomInt(-2, 0);
                        statDeltas[2] = randomInt(4, 8);
                        statDeltas[3] = 0;
                        statDeltas[4] = randomInt(0, 2);
                        statDeltas[5] = 6;
                        rollFavorable = true;
                        break;
                    }
                    statDeltas[0] = 0;
                    statDeltas[1] = randomInt(-4, -2);
                    statDeltas[2] = randomInt(1, 2);
                    statDeltas[3] = 0;
                    statDeltas[4] = 0;
                    statDeltas[5] = 8;
                    rollFavorable = false;
                    break;
                }
                case 3: {
                    if (rollTimer <= 100 - stats[5][0]) {
                        statDeltas[0] = randomInt(-2, 0);
                        statDeltas[1] = 0;
                        statDeltas[2] = 0;
                        statDeltas[3] = randomInt(4, 8);
                        statDeltas[4] = randomInt(0, 2);
                        statDeltas[5] = 6;
                        rollFavorable = true;
                        break;
                    }
                    statDeltas[0] = randomInt(-4, -2);
                    statDeltas[1] = 0;
                    statDeltas[2] = 0;
                    statDeltas[3] = randomInt(1, 2);
                    statDeltas[4] = 0;
                    statDeltas[5] = 8;
                    rollFavorable = false;
                    break;
                }
                case 4: {
                    if (rollTimer <= 100 - stats[5][0]) {
                        statDeltas[0] = 0;
                        statDeltas[1] = 0;
                        statDeltas[2] = 0;
                        statDeltas[3] = 0;
                        statDeltas[4] = randomInt(8, 12);
                        statDeltas[5] = 6;
                        rollFavorable = true;
                        break;
                    }
                    statDeltas[0] = 0;
                    statDeltas[1] = 0;
                    statDeltas[2] = 0;
                    statDeltas[3] = 0;
                    statDeltas[4] = randomInt(1, 3);
                    statDeltas[5] = 8;
                    rollFavorable = false;
                    break;
                }
                case 5: {
                    if (rollTimer <= 70) {
                        statDeltas[0] = 0;
                        statDeltas[1] = 0;
                        statDeltas[2] = 0;
                        statDeltas[3] = 0;
                        statDeltas[4] = 0;
                        statDeltas[5] = randomInt(-30, -25);
                        rollFavorable = true;
                        break;
                    }
                    statDeltas[0] = 0;
                    statDeltas[1] = 0;
                    statDeltas[2] = 0;
                    statDeltas[3] = 0;
                    statDeltas[4] = 0;
                    statDeltas[5] = randomInt(-25, -15);
                    rollFavorable = false;
                    break;
                }
            }
            animFrame = 0;
            return;
        }
        // Phase two, better outcome.
        if (rollTimer > 0 && rollFavorable) {
            drawSpriteParts(g, uiImages, 240 / 2, 160, slotIndex + 6, 1, 0,
                    imageLayout.uiSprites, imageLayout.uiSpriteParts, 0);
            this.drawStatChanges(g, statDeltas);
            if (!this.pauseMenuOpen) {
                if (animFrame < 10) {
                    ++animFrame;
                    return;
                }
                rollTimer = 0;
                animFrame = 0;
                // While GameMIDlet.cheats[3] is set each delta counts twice. Stat 5 is then
                // clamped to 0..100 and the others to 0..999.
                for (n = 0; n < 6; ++n) {
                    if (GameMIDlet.cheats[3] == true) {
                        stats[n][0] += 2 * statDeltas[n];
                    } else {
                        stats[n][0] += statDeltas[n];
                    }
                    if (n == 5) {
                        if (stats[n][0] > 100) {
                            stats[n][0] = 100;
                        }
                        if (stats[n][0] >= 0) continue;
                        stats[n][0] = 0;
                        continue;
                    }
                    if (stats[n][0] > 999) {
                        stats[n][0] = 999;
                    }
                    if (stats[n][0] >= 0) continue;
                    stats[n][0] = 0;
                }
                // applyStatGains reads the undoubled deltas. advanceDay can end the game and
                // release stats, which is why checkUnlocks tests stats for null.
                applyStatGains(statDeltas);
                advanceDay();
                slotSelected = false;
                backgroundIndex = 0;
                checkUnlocks();
            }
            return;
        }
        // Phase two, worse outcome: the same flow with result frame 2.
        if (!(rollTimer <= 0 || rollFavorable)) {
            drawSpriteParts(g, uiImages, 240 / 2, 160, slotIndex + 6, 2, 0, imageLayout.uiSprites, imageLayout.uiSpriteParts, 0);
            this.drawStatChanges(g, statDeltas);
            if (!this.pauseMenuOpen) {
                if (animFrame < 10) {
                    ++animFrame;
                    return;
                }
                rollTimer = 0;
                animFrame = 0;
                for (n = 0; n < 6; ++n) {
                    if (GameMIDlet.cheats[3] == true) {
                        stats[n][0] += 2 * statDeltas[n];
                    } else {
                        stats[n][0] += statDeltas[n];
                    }
                    if (n == 5) {
                        if (stats[n][0] > 100) {
                            stats[n][0] = 100;
                        }
                        if (stats[n][0] >= 0) continue;
                        stats[n][0] = 0;
                        continue;
                    }
                    if (stats[n][0] > 999) {
                        stats[n][0] = 999;
                    }
                    if (stats[n][0] >= 0) continue;
                    stats[n][0] = 0;
                }
                this.applyStatGains(statDeltas);
                this.advanceDay();
                this.slotSelected = false;
                backgroundIndex = 0;
                this.checkUnlocks();
            }
        }
    }

    // 推进一天，并处理月份、年份、爽约和结局
    private void advanceDay() {
        // Weekday wraps from 7 to 1. Months 1, 3, 5, 7, 8, 10 and 12 have 31 days, months 4, 6, 9
        // and 11 have 30, and month 2 has 28 with no leap years. Example: day 30 of month 4
        // advances to day 1 of month 5.
        weekday++;
        if (weekday > 7) {
            weekday = 1;
        }
        day++;
        // Each day lowers cheatTimer, and GameMIDlet.cheats[3] is cleared whenever the timer is
        // then 0 or less.
        cheatTimer--;
        if (cheatTimer <= 0) {
            GameMIDlet.cheats[3] = false;
        }
        if (month != 1 && month != 3 && month != 5 && month != 7 && month != 8 && month != 10 && month != 12) {
            if (month != 4 && month != 6 && month != 9 && month != 11) {
                if (month == 2 && day > 28) {
                    day = 1;
                    month++;
                }
            } else if (day > 30) {
                day = 1;
                month++;
            }
        } else if (day > 31) {
            day = 1;
            month++;
        }
        if (month > 12) {
            month = 1;
            year++;
        }
        // Passing the saved date with the appointment still open costs 10 affection with that girl
        // and clears the appointment.
        if (hasAppointment) {
            if (year > savedYear) {
                weekdayChoice = 6;
                locationIndex = 1;
                affection[talkTarget] -= 10;
                hasAppointment = false;
                message = "爽约！好感下降";
                messageShown = true;
            } else if (year == savedYear && month > savedMonth) {
                weekdayChoice = 6;
                locationIndex = 1;
                affection[talkTarget] -= 10;
                hasAppointment = false;
                message = "爽约！好感下降";
                messageShown = true;
            } else if (year == savedYear && month == savedMonth && day > savedDay) {
                weekdayChoice = 6;
                locationIndex = 1;
                affection[talkTarget] -= 10;
                hasAppointment = false;
                message = "爽约！好感下降";
                messageShown = true;
            }
        }
        // The last day: any pending message is dropped, game assets are released and the loader
        // builds the ending screen 107.
        if (year == 4 && month == 6 && day == 30) {
            messageShown = false;
            redrawNeeded = true;
            releaseScreen(SCREEN_GAME);
            stage = 0;
            pendingMusic = 1;
            screenId = 104;
            nextScreenId = 107;
        }
    }

    // 根据所选星期计算约会日期
    private void scheduleDate(int year, int month, int day, int weekday) {
        // The parameters hide the fields, so only the saved* fields change. offset is how many
        // days ahead the chosen weekday lies; calls happen only on weekdays 1 to 5, so it is 1 to
        // 6. A day past the month's end wraps into the next month: day 29 of month 9 on weekday 4
        // with weekday 6 chosen gives 31, which becomes day 1 of month 10.
        int offset = weekdayChoice - weekday;
        if (offset <= 0) {
            return;
        }
        int targetDay = day + offset;
        if (month != 1 && month != 3 && month != 5 && month != 7 && month != 8 && month != 10 && month != 12) {
            if (month != 4 && month != 6 && month != 9 && month != 11) {
                if (month == 2 && targetDay > 28) {
                    targetDay %= 28;
                    month++;
                }
            } else if (targetDay > 30) {
                targetDay %= 30;
                month++;
            }
        } else if (targetDay > 31) {
            targetDay %= 31;
            month++;
        }
        if (month > 12) {
            month = 1;
            year++;
        }
        savedYear = year;
        savedMonth = month;
        savedDay = targetDay;
        savedWeekday = weekdayChoice;
    }

    /**
     * The first fire, 5 or left soft stops the bar and sends the slider to sliderX + powerLevel *
     * 7; level 20 from x 27 gives 167.
     */
    private void updatePowerGame() {
        if (keyAction == -50 || keyAction == KEY_NUM5 || keyAction == -60) {
            if (!powerStopped) {
                sliderStartX = sliderX + powerLevel * 7;
                powerStopped = true;
            }
            keyAction = 0;
        }
    }

    /**
     * The power game runs on each paint. Before the stop, powerLevel rises to 27 and falls back to
     * 0 over and over. After the stop, the slider moves a tenth of the remaining gap per paint
     * until that step rounds to 0, and a stop within 10 px of the target is a hit. Each round ends
     * after 20 frames, and after the third the game pays out and returns home.
     */
    private void drawPowerGame(Graphics graphics) {
        if (backgrounds[backgroundIndex] == null) {
            backgrounds[cachedBackgroundIndex] = null;
            backgrounds[backgroundIndex] = loadImage(new StringBuffer().append("/image/bg/bg").append(backgroundIndex).append(".png").toString());
            cachedBackgroundIndex = backgroundIndex;
        }
        graphics.drawImage(backgrounds[backgroundIndex], 0, 44, 0);
        drawSpriteParts(graphics, uiImages, 240 / 2, 0, 1, 0, 0, imageLayout.uiSprites, imageLayout.uiSpriteParts, 0);
        drawSpriteParts(graphics, uiImages, 240 / 2, 320, 1, 1, 0, imageLayout.uiSprites, imageLayout.uiSpriteParts, 0);
        drawSpriteParts(graphics, uiImages, 0, 266, 1, 2, 0, imageLayout.uiSprites, imageLayout.uiSpriteParts, 0);
        int i = 0;
        while (i < 6) {
            drawNumber(graphics, stats[i][0], stats[i][1], stats[i][2]);
            ++i;
        }
        drawSpriteParts(graphics, uiImages, 20, 191, 14, 0, 0, imageLayout.uiSprites, imageLayout.uiSpriteParts, 0);
        drawSpriteParts(graphics, uiImages, sliderX, 206, 14, 1, sliderFrame, imageLayout.uiSprites, imageLayout.uiSpriteParts, 0);
        drawSpriteParts(graphics, uiImages, sliderTargetX, 224, 14, 3, targetKind, imageLayout.uiSprites, imageLayout.uiSpriteParts, 0);
        graphics.setColor(3349768);
        graphics.drawRect(10, 119, 28, 5);
        graphics.setColor(15597568);
        graphics.fillRect(11, 120, powerLevel, 4);
        if (powerStopped) {
            // sliderSpeed starts at -1 only so this branch runs. From 27 toward 167 the slider
            // moves 14, 12, 11, 10 and so on, and stops once less than 10 px remain.
            if (sliderSpeed != 0) {
                sliderSpeed = (sliderStartX - sliderX) / 10;
                sliderX += sliderSpeed;
                return;
            }
            if (sliderX >= sliderTargetX - 10 && sliderX <= sliderTargetX + 10) {
                drawSpriteParts(graphics, uiImages, sliderTargetX + 15, 176, 12, 3, 0, imageLayout.uiSprites, imageLayout.uiSpriteParts, 0);
                drawSpriteParts(graphics, uiImages, sliderTargetX + 15, 176, 12, 4, 0, imageLayout.uiSprites, imageLayout.uiSpriteParts, 0);
                if (animCounter < 20) {
                    ++animCounter;
                    return;
                }
                // targetIndex counts rounds 1 to 3, and hits before the last round add to
                // correctCount. Ending on a hit pays 200 per counted hit, ending on a miss 100.
                // Stat 5 rises by (3 - correctCount) * 10 + 20, capped at 100. Example: two
                // counted hits and a final hit give 400 money and 30 stat 5.
                if (targetIndex < 3) {
                    ++targetIndex;
                    animCounter = 0;
                    correctCount++;
                    sliderTargetX = randomInt(50, 200);
                    targetKind = randomInt(0, 3);
                    sliderX = 27;
                    sliderStartX = 0;
                    sliderFrame = 0;
                    powerLevel = 0;
                    sliderSpeed = -1;
                    powerRising = true;
                    powerStopped = false;
                    return;
                }
                uiImages[16] = null;
                uiImages[17] = null;
                uiImages[18] = null;
                uiImages[19] = null;
                uiImages[6] = loadImage("/image/ui/c1.png");
                uiImages[7] = loadImage("/image/ui/c2.png");
                uiImages[8] = loadImage("/image/ui/c3.png");
                uiImages[10] = loadImage("/image/ui/c5.png");
                uiImages[11] = loadImage("/image/ui/c6.png");
                pendingMusic = 2;
                money += correctCount * 200;
                stats[5][0] += (3 - correctCount) * 10 + 20;
                if (stats[5][0] > 100) {
                    stats[5][0] = 100;
                }
                workMenuOpen = false;
                backgroundIndex = 0;
                advanceDay();
                scene = SCENE_MAIN_MENU;
                return;
            }
            // A miss first plays the slider's frames 1 and 2.
            if (sliderFrame < 2) {
                ++sliderFrame;
                return;
            }
            drawSpriteParts(graphics, uiImages, sliderTargetX + 15, 176, 12, 3, 0, imageLayout.uiSprites, imageLayout.uiSpriteParts, 0);
            drawSpriteParts(graphics, uiImages, sliderTargetX + 15, 176, 12, 4, 1, imageLayout.uiSprites, imageLayout.uiSpriteParts, 0);
            if (animCounter < 20) {
                ++animCounter;
                return;
            }
            if (targetIndex < 3) {
                ++targetIndex;
                animCounter = 0;
                sliderTargetX = randomInt(50, 200);
                targetKind = randomInt(0, 3);
                sliderX = 27;
                sliderStartX = 0;
                sliderFrame = 0;
                powerLevel = 0;
                sliderSpeed = -1;
                powerRising = true;
                powerStopped = false;
                return;
            }
            uiImages[16] = null;
            uiImages[17] = null;
            uiImages[18] = null;
            uiImages[19] = null;
            uiImages[6] = loadImage("/image/ui/c1.png");
            uiImages[7] = loadImage("/image/ui/c2.png");
            uiImages[8] = loadImage("/image/ui/c3.png");
            uiImages[10] = loadImage("/image/ui/c5.png");
            uiImages[11] = loadImage("/image/ui/c6.png");
            pendingMusic = 2;
            money += correctCount * 100;
            stats[5][0] += (3 - correctCount) * 10 + 20;
            if (stats[5][0] > 100) {
                stats[5][0] = 100;
            }
            workMenuOpen = false;
            backgroundIndex = 0;
            advanceDay();
            scene = SCENE_MAIN_MENU;
            return;
        }
        // The bar goes from 0 to 27 and back, one step per paint.
        if (powerRising) {
            if (powerLevel < 27) {
                ++powerLevel;
                return;
            }
            powerRising = false;
            return;
        }
        if (powerLevel > 0) {
            --powerLevel;
            return;
        }
        powerRising = true;
    }

    /**
     * Takes input only after every tile has shown (revealedTiles 9). While picks are open, the
     * cursor moves by 1 through slots 0 to 7 and by 4 between columns. Each fire records the
     * cursor slot as the next pick, and a slot already picked is rejected. After 8 picks, fire
     * scores them, and right soft clears them to pick again.
     */
    private void updateMemoryGame() {
        if (revealedTiles == 9) {
            if (keyAction == -10 || keyAction == KEY_NUM2) {
                if (!picksComplete && memoryCursor > 0) {
                    --memoryCursor;
                }
                keyAction = 0;
            }
            if (keyAction == -20 || keyAction == KEY_NUM8) {
                if (!picksComplete && memoryCursor < 7) {
                    ++memoryCursor;
                }
                keyAction = 0;
            }
            if (keyAction == -30 || keyAction == KEY_NUM4) {
                if (!picksComplete && memoryCursor >= 4) {
                    memoryCursor -= 4;
                }
                keyAction = 0;
            }
            if (keyAction == -40 || keyAction == KEY_NUM6) {
                if (!picksComplete && memoryCursor <= 3) {
                    memoryCursor += 4;
                }
                keyAction = 0;
            }
            if (keyAction == -50 || keyAction == KEY_NUM5 || keyAction == -60) {
                if (!picksComplete) {
                    pickedTiles[pickCount] = memoryCursor;
                    // A repeated slot is undone and the method returns without clearing keyAction,
                    // so nothing else happens until the key is released.
                    if (pickCount > 0) {
                        for (int i = 0; i < pickCount; ++i) {
                            if (pickedTiles[pickCount] != pickedTiles[i]) continue;
                            pickedTiles[pickCount] = -1;
                            return;
                        }
                    }
                    ++pickCount;
                    boolean allPicked = false;
                    for (int i = 0; i < pickedTiles.length; ++i) {
                        if (pickedTiles[i] == -1) {
                            allPicked = false;
                            break;
                        }
                        allPicked = true;
                    }
                    if (allPicked) {
                        picksComplete = true;
                    }
                } else if (!memoryResultShown) {
                    // Pick k is correct when it equals the image part of the k-th revealed tile;
                    // correct tiles get mark 101 and add to correctCount.
                    for (int i = 0; i < 8; ++i) {
                        if (pickedTiles[i] != memoryTiles[i][2]) continue;
                        memoryTiles[i][3] = 101;
                        ++correctCount;
                    }
                    memoryResultShown = true;
                }
                keyAction = 0;
            }
            if (keyAction == -70) {
                if (picksComplete) {
                    for (int i = 0; i < pickedTiles.length; ++i) {
                        pickedTiles[i] = -1;
                    }
                    memoryCursor = 0;
                    pickCount = 0;
                    picksComplete = false;
                }
                keyAction = 0;
            }
        }
    }

    /**
     * Loads the memory images, puts tile pairs on the four card places, shuffles the reveal order,
     * lays out the eight answer slots and resets the score. tick is set to 1, so the first tile
     * appears 9 ticks later, when tick reaches 10.
     */
    private void setupMemoryGame() {
        uiImages[12] = GameCanvas.loadImage("/image/work/work1-1.png");
        uiImages[13] = GameCanvas.loadImage("/image/work/work1-2.png");
        uiImages[14] = GameCanvas.loadImage("/image/work/work1-3.png");
        cardSlots = new int[4][2];
        memoryTiles = new int[8][4];
        memorySlots = new int[8][2];
        pickedTiles = new int[8];
        memoryTiles[0][0] = memoryTiles[1][0] = cardSlots[0][0] = 80;
        memoryTiles[0][1] = memoryTiles[1][1] = cardSlots[0][1] = 129;
        memoryTiles[2][0] = memoryTiles[3][0] = cardSlots[1][0] = 80;
        memoryTiles[2][1] = memoryTiles[3][1] = cardSlots[1][1] = 176;
        memoryTiles[4][0] = memoryTiles[5][0] = cardSlots[2][0] = 160;
        memoryTiles[4][1] = memoryTiles[5][1] = cardSlots[2][1] = 129;
        memoryTiles[6][0] = memoryTiles[7][0] = cardSlots[3][0] = 160;
        memoryTiles[6][1] = memoryTiles[7][1] = cardSlots[3][1] = 176;
        memoryTiles[0][2] = 0;
        memoryTiles[1][2] = 1;
        memoryTiles[2][2] = 2;
        memoryTiles[3][2] = 3;
        memoryTiles[4][2] = 4;
        memoryTiles[5][2] = 5;
        memoryTiles[6][2] = 6;
        memoryTiles[7][2] = 7;
        // Each row is swapped whole with a random row, so a tile keeps its place and image and
        // only the reveal order changes.
        int[] swapRow = new int[3];
        for (int i = 0; i < memoryTiles.length; ++i) {
            int other = randomInt(0, 7);
            swapRow[0] = memoryTiles[i][0];
            swapRow[1] = memoryTiles[i][1];
            swapRow[2] = memoryTiles[i][2];
            memoryTiles[i][0] = memoryTiles[other][0];
            memoryTiles[i][1] = memoryTiles[other][1];
            memoryTiles[i][2] = memoryTiles[other][2];
            memoryTiles[other][0] = swapRow[0];
            memoryTiles[other][1] = swapRow[1];
            memoryTiles[other][2] = swapRow[2];
        }
        for (int i = 0; i < memorySlots.length; ++i) {
            if (i <= 3) {
                memorySlots[i][0] = 95;
                memorySlots[i][1] = 55 + i * 23 + 50;
                continue;
            }
            memorySlots[i][0] = 145;
            memorySlots[i][1] = 55 + (i - 4) * 23 + 50;
        }
        for (int i = 0; i < pickedTiles.length; ++i) {
            pickedTiles[i] = -1;
        }
        memoryCursor = 0;
        revealedTiles = 0;
        tick = 1;
        pickCount = 0;
        picksComplete = false;
        memoryResultShown = false;
        animCounter = 0;
        correctCount = 0;
        backgroundIndex = 17;
        scene = 34;
    }

    /**
     * Reveals one more tile whenever tick is a multiple of 10, until revealedTiles reaches 9. It
     * then shows the slots, the cursor or the confirm prompt. After scoring it shows the marks for
     * 20 frames, pays 50 per correct pick and raises stat 5 by (8 - correct) * 2 + 10; 5 correct
     * give 250 money and 16 stat 5.
     */
    private void drawMemoryGame(Graphics graphics) {
        if (backgrounds[backgroundIndex] == null) {
            backgrounds[cachedBackgroundIndex] = null;
            backgrounds[backgroundIndex] = GameCanvas.loadImage(new StringBuffer().append("/image/bg/bg").append(backgroundIndex).append(".png").toString());
            cachedBackgroundIndex = backgroundIndex;
        }
        graphics.drawImage(backgrounds[backgroundIndex], 0, 44, 0);
        drawSpriteParts(graphics, uiImages, 240 / 2, 0, 1, 0, 0, imageLayout.uiSprites, imageLayout.uiSpriteParts, 0);
        drawSpriteParts(graphics, uiImages, 240 / 2, 320, 1, 1, 0, imageLayout.uiSprites, imageLayout.uiSpriteParts, 0);
        drawSpriteParts(graphics, uiImages, 0, 266, 1, 2, 0, imageLayout.uiSprites, imageLayout.uiSpriteParts, 0);
        int i = 0;
        while (i < 6) {
            drawNumber(graphics, stats[i][0], stats[i][1], stats[i][2]);
            ++i;
        }
        i = 0;
        while (i < cardSlots.length) {
            drawSpriteParts(graphics, uiImages, cardSlots[i][0], cardSlots[i][1], 12, 1, 0,
                    imageLayout.uiSprites, imageLayout.uiSpriteParts, 0);
            ++i;
        }
        drawSpriteParts(graphics, uiImages, 240 / 2, 320 / 2, 12, 0, tick % 4, imageLayout.uiSprites, imageLayout.uiSpriteParts, 0);
        i = 0;
        while (i < revealedTiles) {
            if (i < 8) {
                drawSpriteParts(graphics, uiImages, memoryTiles[i][0], memoryTiles[i][1], 12, 2,
                        memoryTiles[i][2], imageLayout.uiSprites, imageLayout.uiSpriteParts, 0);
            }
            ++i;
        }
        if (revealedTiles >= 9) {
            i = 0;
            while (i < memorySlots.length) {
                if (i <= 3) {
                    drawSpriteParts(graphics, uiImages, memorySlots[i][0], memorySlots[i][1], 12, 3,
                            0, imageLayout.uiSprites, imageLayout.uiSpriteParts, 0);
                } else {
                    drawSpriteParts(graphics, uiImages, memorySlots[i][0], memorySlots[i][1], 12, 3,
                            1, imageLayout.uiSprites, imageLayout.uiSpriteParts, 0);
                }
                ++i;
            }
            if (picksComplete) {
                drawOutlinedText(graphics, "这个顺序?", 240 / 2, subtitleY, 0x000000, 16777215, Graphics.TOP | Graphics.HCENTER);
                drawFooterLabels(graphics, buttonLabels, 0, 4);
            } else if (memoryCursor <= 3) {
                drawSpriteParts(graphics, uiImages, memorySlots[memoryCursor][0] + 13,
                        memorySlots[memoryCursor][1], 0, 5, 0, imageLayout.uiSprites, imageLayout.uiSpriteParts, 0);
            } else {
                drawSpriteParts(graphics, uiImages, memorySlots[memoryCursor][0] - 13,
                        memorySlots[memoryCursor][1], 0, 6, 0, imageLayout.uiSprites, imageLayout.uiSpriteParts, 0);
            }
            if (memoryResultShown) {
                i = 0;
                while (i < memoryTiles.length) {
                    if (memoryTiles[i][3] == 101) {
                        drawSpriteParts(graphics, uiImages, memorySlots[i][0], memorySlots[i][1],
                                12, 4, 0, imageLayout.uiSprites, imageLayout.uiSpriteParts, 0);
                    } else {
                        drawSpriteParts(graphics, uiImages, memorySlots[i][0], memorySlots[i][1],
                                12, 4, 1, imageLayout.uiSprites, imageLayout.uiSpriteParts, 0);
                    }
                    ++i;
                }
                if (animCounter < 20) {
                    ++animCounter;
                    return;
                }
                uiImages[12] = null;
                uiImages[13] = null;
                uiImages[14] = null;
                cardSlots = (int[][]) (int[][]) null;
                memoryTiles = (int[][]) (int[][]) null;
                memorySlots = (int[][]) (int[][]) null;
                pickedTiles = (int[]) null;
                uiImages[6] = GameCanvas.loadImage("/image/ui/c1.png");
                uiImages[7] = GameCanvas.loadImage("/image/ui/c2.png");
                uiImages[8] = GameCanvas.loadImage("/image/ui/c3.png");
                uiImages[10] = GameCanvas.loadImage("/image/ui/c5.png");
                uiImages[11] = GameCanvas.loadImage("/image/ui/c6.png");
                pendingMusic = 2;
                money += correctCount * 50;
                stats[5][0] += (8 - correctCount) * 2 + 10;
                if (stats[5][0] > 100) {
                    stats[5][0] = 100;
                }
                workMenuOpen = false;
                backgroundIndex = 0;
                advanceDay();
                scene = SCENE_MAIN_MENU;
                return;
            }
            i = 0;
            while (i < pickedTiles.length) {
                if (pickedTiles[i] != -1) {
                    // Each picked slot shows its pick number, 1 to 8.
                    drawSingleDigit(graphics, memorySlots[pickedTiles[i]][0], memorySlots[pickedTiles[i]][1], i + 1);
                }
                ++i;
            }
            return;
        }
        // revealedTiles can reach 9, but only indexes below 8 are drawn, so the ninth step just
        // starts the answer phase.
        if (tick % 10 == 0 && revealedTiles <= memoryTiles.length) {
            ++revealedTiles;
        }
    }

    /**
     * Acts only while awaitingInput is set. Direction keys do not clear keyAction, so a held key
     * keeps moving the cursor. A pick is accepted only on a face-down cell and hands control back
     * to drawMatchGame.
     */
    private void updateMatchGame() {
        if (awaitingInput) {
            if ((keyAction == -10 || keyAction == KEY_NUM2) && matchCursorRow > 0) {
                --matchCursorRow;
            }
            if ((keyAction == -20 || keyAction == KEY_NUM8) && matchCursorRow < 4) {
                ++matchCursorRow;
            }
            if ((keyAction == -30 || keyAction == KEY_NUM4) && matchCursorCol > 0) {
                --matchCursorCol;
            }
            if ((keyAction == -40 || keyAction == KEY_NUM6) && matchCursorCol < 7) {
                ++matchCursorCol;
            }
            if (keyAction == -50 || keyAction == KEY_NUM5 || keyAction == -60) {
                if (matchGrid[matchCursorRow][matchCursorCol][2] == 0) {
                    selectedCells[selectionCount][0] = matchCursorRow;
                    selectedCells[selectionCount][1] = matchCursorCol;
                    ++selectionCount;
                    awaitingInput = false;
                }
                keyAction = 0;
            }
        }
    }

    /**
     * Fills 5x8 cells at x 50 + col * 20 and y 100 + row * 20 with values in horizontal pairs
     * cycling 0 to 9, so each value sits on four cells, then swaps each cell's value with a random
     * cell's. Three markers at x 100, 120 and 140 count mistakes, spending the last marker first.
     */
    private void setupMatchGame() {
        uiImages[12] = GameCanvas.loadImage("/image/work/work1-1.png");
        uiImages[15] = GameCanvas.loadImage("/image/work/work2-1.png");
        int value = 0;
        matchGrid = new int[5][8][4];
        selectedCells = new int[2][2];
        matchTargets = new int[3][3];
        for (int i = 0; i < 5; ++i) {
            for (int j = 0; j < 8; ++j) {
                matchGrid[i][j][0] = 10 + j * 20 + 40;
                matchGrid[i][j][1] = 100 + i * 20;
                matchGrid[i][j][2] = 0;
                // Only even columns assign, writing the value to the cell and its right neighbour.
                // Row 0 gets 0,0,1,1,2,2,3,3 and row 2 gets 8,8,9,9,0,0,1,1.
                if (j % 2 != 0) continue;
                matchGrid[i][j + 1][3] = matchGrid[i][j][3] = value;
                if (value < 9) {
                    ++value;
                    continue;
                }
                value = 0;
            }
        }
        for (int i = 0; i < 5; ++i) {
            for (int j = 0; j < 8; ++j) {
                int row = randomInt(0, 4);
                int col = randomInt(0, 7);
                int swap = matchGrid[i][j][3];
                matchGrid[i][j][3] = matchGrid[row][col][3];
                matchGrid[row][col][3] = swap;
            }
        }
        matchTargets[0][0] = 100;
        matchTargets[1][0] = 120;
        matchTargets[2][0] = 140;
        matchTargets[0][1] = matchTargets[1][1] = matchTargets[2][1] = 285;
        matchTargets[0][2] = matchTargets[1][2] = matchTargets[2][2] = 0;
        matchCursorRow = 0;
        matchCursorCol = 0;
        matchIntro = true;
        awaitingInput = false;
        targetIndex = 2;
        selectionCount = 0;
        waitTimer = 0;
        mismatchPending = false;
        matchWon = false;
        correctCount = 0;
        animCounter = 0;
        backgroundIndex = 0;
        scene = 35;
    }

    /**
     * The match game runs on each paint: an 80-frame preview, then picked cells turn one step per
     * paint, and a face-up pair is compared after 6 frames. Matched pairs are removed, and each
     * mismatch spends a marker. Three spent markers or a cleared board end the game after a
     * 20-frame banner. Both pay 30 per pair and raise stat 5 by (20 - pairs) * 2 + 10, so a
     * cleared board gives 600 money and 10 stat 5.
     */
    private void drawMatchGame(Graphics graphics) {
        if (backgrounds[backgroundIndex] == null) {
            backgrounds[cachedBackgroundIndex] = null;
            backgrounds[backgroundIndex] = GameCanvas.loadImage(new StringBuffer().append("/image/bg/bg").append(backgroundIndex).append(".png").toString());
            cachedBackgroundIndex = backgroundIndex;
        }
        graphics.drawImage(backgrounds[backgroundIndex], 0, 44, 0);
        drawSpriteParts(graphics, uiImages, 240 / 2, 0, 1, 0, 0, imageLayout.uiSprites, imageLayout.uiSpriteParts, 0);
        drawSpriteParts(graphics, uiImages, 240 / 2, 320, 1, 1, 0, imageLayout.uiSprites, imageLayout.uiSpriteParts, 0);
        drawSpriteParts(graphics, uiImages, 0, 266, 1, 2, 0, imageLayout.uiSprites, imageLayout.uiSpriteParts, 0);
        int i = 0;
        while (i < 6) {
            drawNumber(graphics, stats[i][0], stats[i][1], stats[i][2]);
            ++i;
        }
        i = 0;
        while (i < 3) {
            drawSpriteParts(graphics, uiImages, matchTargets[i][0], matchTargets[i][1], 13, 2, 0,
                    imageLayout.uiSprites, imageLayout.uiSpriteParts, 0);
            // The overlay shows while the counter is even and not -1, so an unused marker (0)
            // shows it and a marker being spent blinks for 10 frames.
            if (matchTargets[i][2] != -1 && matchTargets[i][2] % 2 == 0) {
                drawSpriteParts(graphics, uiImages, matchTargets[i][0], matchTargets[i][1], 13,
                        2, 1, imageLayout.uiSprites, imageLayout.uiSpriteParts, 0);
            }
            ++i;
        }
        if (matchIntro) {
            for (i = 0; i < 5; ++i) {
                for (int j = 0; j < 8; ++j) {
                    drawSpriteParts(graphics, uiImages, matchGrid[i][j][0], matchGrid[i][j][1], 13,
                            0, 2, imageLayout.uiSprites, imageLayout.uiSpriteParts, 0);
                    drawSpriteParts(graphics, uiImages, matchGrid[i][j][0], matchGrid[i][j][1], 13,
                            1, matchGrid[i][j][3], imageLayout.uiSprites, imageLayout.uiSpriteParts, 0);
                }
            }
            if (waitTimer < 80) {
                ++waitTimer;
                return;
            }
            waitTimer = 0;
            awaitingInput = true;
            matchIntro = false;
            return;
        }
        if (targetIndex != -1 && !matchWon) {
            for (i = 0; i < 5; ++i) {
                for (int j = 0; j < 8; ++j) {
                    if (matchGrid[i][j][2] == -1) continue;
                    drawSpriteParts(graphics, uiImages, matchGrid[i][j][0], matchGrid[i][j][1], 13,
                            0, matchGrid[i][j][2], imageLayout.uiSprites, imageLayout.uiSpriteParts, 0);
                    if (matchGrid[i][j][2] != 2) continue;
                    drawSpriteParts(graphics, uiImages, matchGrid[i][j][0], matchGrid[i][j][1], 13,
                            1, matchGrid[i][j][3], imageLayout.uiSprites, imageLayout.uiSpriteParts, 0);
                }
            }
            if (awaitingInput) {
                drawSpriteParts(graphics, uiImages,
                        matchGrid[matchCursorRow][matchCursorCol][0],
                        matchGrid[matchCursorRow][matchCursorCol][1], 2, 11,
                        tick % 6, imageLayout.uiSprites,
                        imageLayout.uiSpriteParts, 0);
            }
        }
        // The first pick turns up over two paints, then input opens for the second.
        if (selectionCount == 1) {
            if (matchGrid[selectedCells[0][0]][selectedCells[0][1]][2] < 2) {
                ++matchGrid[selectedCells[0][0]][selectedCells[0][1]][2];
            } else {
                awaitingInput = true;
            }
        } else if (selectionCount == 2) {
            if (!mismatchPending) {
                if (matchGrid[selectedCells[1][0]][selectedCells[1][1]][2] < 2) {
                    ++matchGrid[selectedCells[1][0]][selectedCells[1][1]][2];
                } else if (waitTimer < 6) {
                    ++waitTimer;
                } else if (matchGrid[selectedCells[0][0]][selectedCells[0][1]][3] == matchGrid[selectedCells[1][0]][selectedCells[1][1]][3]) {
                    matchGrid[selectedCells[1][0]][selectedCells[1][1]][2] = matchGrid[selectedCells[0][0]][selectedCells[0][1]][2] = -1;
                    selectionCount = 0;
                    waitTimer = 0;
                    ++correctCount;
                    awaitingInput = true;
                } else {
                    ++matchTargets[targetIndex][2];
                    waitTimer = 0;
                    mismatchPending = true;
                }
            } else if (matchGrid[selectedCells[0][0]][selectedCells[0][1]][2] > 0) {
                --matchGrid[selectedCells[0][0]][selectedCells[0][1]][2];
                --matchGrid[selectedCells[1][0]][selectedCells[1][1]][2];
            } else {
                matchGrid[selectedCells[1][0]][selectedCells[1][1]][2] = matchGrid[selectedCells[0][0]][selectedCells[0][1]][2] = 0;
                selectionCount = 0;
                awaitingInput = true;
                mismatchPending = false;
            }
        }
        if (targetIndex != -1) {
            // A marker being spent counts up to 10 and is then retired; retiring the last one ends
            // the game.
            if (matchTargets[targetIndex][2] > 0) {
                if (matchTargets[targetIndex][2] < 10) {
                    ++matchTargets[targetIndex][2];
                } else {
                    matchTargets[targetIndex][2] = -1;
                    --targetIndex;
                    if (targetIndex == -1) {
                        awaitingInput = false;
                    }
                }
            } else {
                // Any cell still on the board ends this paint here, so the win and payout code
                // below runs only once every cell is removed.
                boolean allRemoved = false;
                i = 0;
                while (i < 5) {
                    for (int j = 0; j < 8; ++j) {
                        if (matchGrid[i][j][2] != -1) {
                            return;
                        }
                        allRemoved = true;
                    }
                    ++i;
                }
                if (allRemoved) {
                    matchWon = true;
                    awaitingInput = false;
                }
            }
        } else if (targetIndex == -1) {
            if (animCounter < 20) {
                ++animCounter;
                drawSpriteParts(graphics, uiImages, 240 / 2, 320 / 2, 9, 2, 0,
                        imageLayout.uiSprites, imageLayout.uiSpriteParts, 0);
            } else {
                uiImages[12] = null;
                uiImages[15] = null;
                matchGrid = (int[][][]) (int[][][]) null;
                selectedCells = (int[][]) (int[][]) null;
                matchTargets = (int[][]) (int[][]) null;
                uiImages[6] = GameCanvas.loadImage("/image/ui/c1.png");
                uiImages[7] = GameCanvas.loadImage("/image/ui/c2.png");
                uiImages[8] = GameCanvas.loadImage("/image/ui/c3.png");
                uiImages[10] = GameCanvas.loadImage("/image/ui/c5.png");
                uiImages[11] = GameCanvas.loadImage("/image/ui/c6.png");
                pendingMusic = 2;
                money += correctCount * 30;
                stats[5][0] += (20 - correctCount) * 2 + 10;
                if (stats[5][0] > 100) {
                    stats[5][0] = 100;
                }
                workMenuOpen = false;
                backgroundIndex = 0;
                advanceDay();
                scene = SCENE_MAIN_MENU;
            }
        }
        if (matchWon) {
            if (animCounter < 20) {
                ++animCounter;
                drawSpriteParts(graphics, uiImages, 240 / 2, 320 / 2, 9, 1, 0,
                        imageLayout.uiSprites, imageLayout.uiSpriteParts, 0);
                return;
            }
            uiImages[12] = null;
            uiImages[15] = null;
            matchGrid = (int[][][]) (int[][][]) null;
            selectedCells = (int[][]) (int[][]) null;
            matchTargets = (int[][]) (int[][]) null;
            uiImages[6] = GameCanvas.loadImage("/image/ui/c1.png");
            uiImages[7] = GameCanvas.loadImage("/image/ui/c2.png");
            uiImages[8] = GameCanvas.loadImage("/image/ui/c3.png");
            uiImages[10] = GameCanvas.loadImage("/image/ui/c5.png");
            uiImages[11] = GameCanvas.loadImage("/image/ui/c6.png");
            pendingMusic = 2;
            money += correctCount * 30;
            stats[5][0] += (20 - correctCount) * 2 + 10;
            if (stats[5][0] > 100) {
                stats[5][0] = 100;
            }
            workMenuOpen = false;
            backgroundIndex = 0;
            advanceDay();
            scene = SCENE_MAIN_MENU;
        }
    }

    // 属性达到条件时结识新的女孩
    private void checkUnlocks() {
        // stats is null once advanceDay has ended the game. Girl 1 needs stat 3 above 100, girl 2
        // stat 1, girl 3 stat 2 and girl 4 stat 0, each also with stat 4 above 50. A newly met
        // girl gets 20 affection, and her meeting event plays on background 15.
        if (stats == null) {
            return;
        }
        for (int i = 0; i < unlocked.length; ++i) {
            if (unlocked[i]) continue;
            switch (i) {
                case 1: {
                    if (stats[3][0] <= 100 || stats[4][0] <= 50)
                        break;
                    dialogLines = readLines("/txt/renshi1.txt");
                    lineIndex = 0;
                    segmentEnd = 0;
                    segmentStart = 0;
                    eventIndex = 1;
                    unlocked[i] = true;
                    affection[i] += 20;
                    backgroundIndex = 15;
                    scene = 37;
                    break;
                }
                case 2: {
                    if (stats[1][0] <= 100 || stats[4][0] <= 50)
                        break;
                    dialogLines = readLines("/txt/renshi2.txt");
                    lineIndex = 0;
                    segmentEnd = 0;
                    segmentStart = 0;
                    eventIndex = 2;
                    unlocked[i] = true;
                    affection[i] += 20;
                    backgroundIndex = 15;
                    scene = 37;
                    break;
                }
                case 3: {
                    if (stats[2][0] <= 100 || stats[4][0] <= 50)
                        break;
                    dialogLines = readLines("/txt/renshi3.txt");
                    lineIndex = 0;
                    segmentEnd = 0;
                    segmentStart = 0;
                    eventIndex = 3;
                    unlocked[i] = true;
                    affection[i] += 20;
                    backgroundIndex = 15;
                    scene = 37;
                    break;
                }
                case 4: {
                    if (stats[0][0] <= 100 || stats[4][0] <= 50) break;
                    dialogLines = readLines("/txt/renshi4.txt");
                    lineIndex = 0;
                    segmentEnd = 0;
                    segmentStart = 0;
                    eventIndex = 4;
                    unlocked[i] = true;
                    affection[i] += 20;
                    backgroundIndex = 15;
                    scene = 37;
                }
            }
        }
    }

    /**
     * Loads the four power-game images into slots 16 to 19 and starts round 1 on background 16,
     * with a target x of 60 to 200; later rounds use 50 to 200.
     */
    private void setupPowerGame() {
        uiImages[16] = GameCanvas.loadImage("/image/work/work3-1.png");
        uiImages[17] = GameCanvas.loadImage("/image/work/work3-2.png");
        uiImages[18] = GameCanvas.loadImage("/image/work/work3-3.png");
        uiImages[19] = GameCanvas.loadImage("/image/work/work3-4.png");
        sliderTargetX = randomInt(60, 200);
        targetKind = randomInt(0, 3);
        sliderX = 27;
        sliderStartX = 0;
        sliderFrame = 0;
        powerLevel = 0;
        sliderSpeed = -1;
        powerRising = true;
        powerStopped = false;
        targetIndex = 1;
        animCounter = 0;
        correctCount = 0;
        backgroundIndex = 16;
        scene = 36;
    }

    /**
     * A story event: background, status bar, date and money, girl eventIndex unless it is -1, and
     * the current dialog line.
     */
    private void drawEventScene(Graphics g, int bgIndex, int girl) {
        if (backgrounds[bgIndex] == null) {
            backgrounds[this.cachedBackgroundIndex] = null;
            backgrounds[bgIndex] = loadImage("/image/bg/bg" + bgIndex + ".png");
            this.cachedBackgroundIndex = bgIndex;
        }

        // Draw background and fixed UI images
        g.drawImage(backgrounds[bgIndex], 0, 44, 0);
        drawSpriteParts(g, this.uiImages, 240 / 2, 0, 1, 0, 0, imageLayout.uiSprites, imageLayout.uiSpriteParts, 0);
        drawSpriteParts(g, this.uiImages, 240 / 2, 320, 1, 1, 0, imageLayout.uiSprites, imageLayout.uiSpriteParts, 0);
        if (girl != -1) {
            drawSpriteParts(g, this.characterImages, 240 / 2, 239, girl, 0, 0,
                    imageLayout.characterSprites, imageLayout.characterSpriteParts, 0);
        }
        drawSpriteParts(g, this.uiImages, 0, 266, 1, 2, 0, imageLayout.uiSprites, imageLayout.uiSpriteParts, 0);
        drawSpriteParts(g, this.uiImages, 0, 44, 1, 3, 0, imageLayout.uiSprites, imageLayout.uiSpriteParts, 0);
        drawSpriteParts(g, this.uiImages, 191, 238, 1, 4, 0, imageLayout.uiSprites, imageLayout.uiSpriteParts, 0);

        // Draw player stats
        for (int i = 0; i < 6; i++) {
            drawNumber(g, this.stats[i][0], this.stats[i][1], this.stats[i][2]);
        }

        // Draw date and money
        drawDate(g, this.year, this.month, this.day, this.weekday);
        drawNumberRight(g, this.money, 240, 238);

        // Draw dialog text
        drawDialogs(g, this.dialogLines, this.textX, this.textY, this.subtitleX, this.subtitleY, this.charsPerLine);
    }


    /**
     * Event -1 is the opening: each new line switches to background 15, and at the end renshi0.txt
     * plays as event 0. Any other event returns home when its last line is reached. A press on the
     * last line ends the event. The opening drops a press before its first line's first draw, such
     * as a key held through the loader.
     */
    private void updateEvent() {
        if (keyAction == -50 || keyAction == KEY_NUM5 || keyAction == -60) {
            if (lineIndex < dialogLines.length - 1) {
                if (eventIndex == -1) {
                    if (segmentEnd == dialogLines[lineIndex].length()) {
                        ++lineIndex;
                        segmentEnd = 0;
                        segmentStart = 0;
                        backgroundIndex = 15;
                    } else if (segmentEnd != 0) {
                        segmentStart = segmentEnd + charsPerLine;
                        segmentEnd = segmentStart + charsPerLine;
                    }
                } else {
                    if (segmentEnd == dialogLines[lineIndex].length()) {
                        ++lineIndex;
                        segmentEnd = 0;
                        segmentStart = 0;
                    } else {
                        segmentStart = segmentEnd + charsPerLine;
                        segmentEnd = segmentStart + charsPerLine;
                    }
                }
            } else {
                if (eventIndex == -1) {
                    dialogLines = (String[]) null;
                    dialogLines = readLines("/txt/renshi0.txt");
                    lineIndex = 0;
                    segmentEnd = 0;
                    segmentStart = 0;
                    eventIndex = 0;
                    backgroundIndex = 15;
                } else {
                    dialogLines = (String[]) null;
                    backgroundIndex = 0;
                    scene = SCENE_MAIN_MENU;
                }
            }
            keyAction = 0;
        }

    }

    /**
     * The last line is paged to its end. The press after it returns to the start menu through
     * screen 104. A press before the first line's first draw, such as a key held through the
     * loader, is dropped.
     */
    private void updateEnding() {
        if (keyAction == -50 || keyAction == KEY_NUM5 || keyAction == -60) {
            if (lineIndex < dialogLines.length) {
                if (segmentEnd == dialogLines[lineIndex].length()) {
                    ++lineIndex;
                    segmentEnd = 0;
                    segmentStart = 0;
                    if (lineIndex >= dialogLines.length) {
                        dialogLines = (String[]) null;
                        releaseScreen(107);
                        stage = 0;
                        screenId = 104;
                        nextScreenId = SCREEN_MAIN_MENU;
                    }
                } else if (segmentEnd != 0) {
                    // Ending rows are endingLineSpacing characters long, so paging steps by that
                    // instead of charsPerLine.
                    segmentStart = segmentEnd + endingLineSpacing;
                    segmentEnd = segmentStart + endingLineSpacing;
                }
            }
            keyAction = 0;
        }

    }

    /**
     * Backdrop, then dialog with the name at (15, 30) and rows of endingLineSpacing characters.
     */
    private void drawEnding(Graphics g) {
        g.drawImage(gameOverImage, 0, 0, 0);
        drawDialogs(g, dialogLines, 15, 30, endingTextX, endingTextY, endingLineSpacing);
    }

    /**
     * A stat gain of 5 or more adds 1 affection to one girl: stat 0 to girl 4, stat 1 to girl 2,
     * stat 2 to girl 3 and stat 3 to girl 1, the same pairs checkUnlocks uses. A stat 4 gain of 10
     * or more adds 1 to all five. None goes above 100.
     */
    private void applyStatGains(int[] statDeltas) {
        if (statDeltas[0] >= 5 && affection[4] < 100) {
            affection[4]++;
        }
        if (statDeltas[1] >= 5 && affection[2] < 100) {
            affection[2]++;
        }
        if (statDeltas[2] >= 5 && affection[3] < 100) {
            affection[3]++;
        }
        if (statDeltas[3] >= 5 && affection[1] < 100) {
            affection[1]++;
        }
        if (statDeltas[4] >= 10) {
            if (affection[0] < 100) {
                affection[0]++;
            }
            if (affection[1] < 100) {
                affection[1]++;
            }
            if (affection[2] < 100) {
                affection[2]++;
            }
            if (affection[3] < 100) {
                affection[3]++;
            }
            if (affection[4] < 100) {
                affection[4]++;
            }
        }
    }

    // 返回 [min, max] 附近的随机数
    private int randomInt(int min, int max) {
        // The result lies in [min, max] but not evenly. The remainder by the span lies in -(span -
        // 1) to span - 1, and adding 1 then taking the absolute value gives 0 to span. Example (0,
        // 3): remainders -2 to 2 become 0 to 3. max must differ from min, since the span is the
        // divisor.
        return Math.abs(random.nextInt() % Math.abs(max - min) + 1) + min;
    }

    /**
     * Returns null when the image cannot be created, after printing the error.
     */
    private static Image loadImage(String path) {
        Image image = null;
        try {
            image = Image.createImage(path);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return image;
    }

    /**
     * Reads a UTF-8 resource and splits it at each '\n', dropping the character before it, so
     * lines must end in \r\n, and text after the last newline is not returned. Example:
     * a|b\r\nc\r\n gives {"a|b", "c"}. If reading fails, the error is printed and whatever was
     * read is still split.
     */
    private String[] readLines(String path) {
        StringBuffer buffer = new StringBuffer(512);
        char[] chars = new char[64];
        Vector vector = new Vector();
        try {
            InputStreamReader reader = new InputStreamReader(getClass().getResourceAsStream(path), "UTF-8");
            int read;
            while ((read = reader.read(chars, 0, chars.length)) != -1) {
                buffer.append(chars, 0, read);
            }
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        String text = buffer.toString();
        int start = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\n') {
                // 去掉行尾的 '\r'
                vector.addElement(text.substring(start, i - 1));
                start = i + 1;
            }
        }
        String[] lines = new String[vector.size()];
        vector.copyInto(lines);
        return lines;
    }

    /**
     * The outline is the text drawn four times in outlineColor, offset 1 px left, right, up and
     * down, with the text drawn over it in color.
     */
    private void drawOutlinedText(Graphics g, String text, int x, int y, int outlineColor, int color, int anchor) {
        g.setFont(font);
        g.setColor(outlineColor);
        g.drawString(text, x - 1, y, anchor);
        g.drawString(text, x + 1, y, anchor);
        g.drawString(text, x, y - 1, anchor);
        g.drawString(text, x, y + 1, anchor);
        g.setColor(color);
        g.drawString(text, x, y, anchor);
    }

    // 绘制图片的一块区域，transform 选择旋转/镜像方式
    private static void drawClipped(Graphics g, Image image, int srcX, int srcY, int width, int height, int x, int y,
            int anchor, int transform) {
        // Skips anything wholly off the 240x320 screen. Transform 0 clips to the target rectangle
        // and shifts the whole image so the source cell lands on it. Transforms 1 to 5 use
        // drawRegion with a rotation or mirror, and any other value draws nothing. The clip is
        // reset to the full screen afterwards.
        if (x <= 239 && y <= 319 && x + width >= 0 && y + height >= 0) {
            g.setClip(0, 0, 240, 320);
            if (transform == 0) {
                g.setClip(x, y, width, height);
                g.drawImage(image, x - srcX, y - srcY, anchor);
            } else if (transform == 1) {
                g.drawRegion(image, srcX, srcY, width, height, Sprite.TRANS_ROT90, x, y, 0);
            } else if (transform == 2) {
                g.drawRegion(image, srcX, srcY, width, height, Sprite.TRANS_ROT180, x, y, 0);
            } else if (transform == 3) {
                g.drawRegion(image, srcX, srcY, width, height, Sprite.TRANS_ROT270, x, y, 0);
            } else if (transform == 4) {
                g.drawRegion(image, srcX, srcY, width, height, Sprite.TRANS_MIRROR, x, y, 0);
            } else if (transform == 5) {
                g.drawRegion(image, srcX, srcY, width, height, Sprite.TRANS_MIRROR_ROT180, x, y, 0);
            }
            g.setClip(0, 0, 240, 320);
        }
    }

    // 按布局表绘制一帧由多个切片组成的精灵，flip 为 4 时水平翻转
    private void drawSpriteParts(Graphics g, Image[] images, int x, int y, int group, int frame, int part,
            short[][] slices, short[][][][] frames, int flip) {
        // frames[group][frame][part] is a flat list of {slice, dx, dy} triples, and slices[slice]
        // is {image index, srcX, srcY, width, height, optional transform}. Each slice is centred
        // on (x + dx, y + dy). Example: triple {3, -10, 5} with slice {0, 32, 0, 20, 16} at (120,
        // 160) draws the 20x16 cell at (32, 0) of images[0] with its top-left at (100, 157).
        int count = 0;
        try {
            // A missing group, frame or part leaves count at 0, so nothing is drawn.
            count = frames[group][frame][part].length;
        } catch (Exception e) {
            // 没有该帧时不绘制
        }
        for (int i = 0; i < count; i += 3) {
            int offsetX = frames[group][frame][part][i + 1];
            short offsetY = frames[group][frame][part][i + 2];
            short slice = frames[group][frame][part][i];
            short transform;
            if (slices[slice].length < 6) {
                transform = 0;
            } else {
                transform = slices[slice][5];
            }
            // flip 4 mirrors each offset and swaps transforms 0 and 4; every caller here passes 0.
            if (flip == 4) {
                offsetX = -offsetX;
                if (transform == 0) {
                    transform = 4;
                } else if (transform == 4) {
                    transform = 0;
                }
            }
            drawClipped(g, images[slices[slice][0]], slices[slice][1], slices[slice][2], slices[slice][3], slices[slice][4],
                    x + offsetX - slices[slice][3] / 2, y + offsetY - slices[slice][4] / 2, 0, transform);
        }
    }

    // 生成打电话邀约的对话，并按好感度决定是否成功
    private String[] buildCallLines(int girl) {
        String[] lines = new String[7];
        int i;
        for (i = 0; i < openingLines.length; i++) {
            if (i == 1) {
                lines[i] = new StringBuffer().append(profiles[girl][0]).append("|你好，我是")
                        .append(profiles[girl][0]).append("，请问你是谁？").toString();
            } else if (i == 4) {
                lines[i] = new StringBuffer().append("主角|是这样的，这个")
                        .append(weekdayNames[weekdayChoice - 6]).append("，想约你去").append(locations[locationIndex][0]).append("。")
                        .toString();
            } else if (i == 0) {
                lines[i] = openingLines[i];
            } else if (i % 2 == 0) {
                lines[i] = new StringBuffer().append("主角").append(openingLines[i]).toString();
            } else {
                lines[i] = new StringBuffer().append(profiles[girl][0]).append(openingLines[i]).toString();
            }
        }
        // i is 5 here, the first index after the opening lines.
        if (randomInt(1, 100) <= affection[girl]) {
            lines[i] = new StringBuffer().append(profiles[girl][0]).append(replyLines[0][randomInt(0, 3)]).toString();
            lines[i + 1] = new StringBuffer().append("主角").append(closingLines[0][randomInt(0, 3)]).toString();
            dateSucceeded = true;
        } else {
            lines[i] = new StringBuffer().append(profiles[girl][0]).append(replyLines[1][randomInt(0, 3)]).toString();
            lines[i + 1] = new StringBuffer().append("主角").append(closingLines[1][randomInt(0, 3)]).toString();
            dateSucceeded = false;
        }
        return lines;
    }

    /**
     * Starts track 1 (start.mid), 2 (game.mid) or 3 (work.mid) looping forever, closing the
     * previous player first. For the current track it only restarts a player that is not running,
     * such as one hideNotify stopped. Any other id leaves musicPlayer null, so the calls below
     * throw, the error is printed and musicId stays as it was.
     */
    private void playMusic(int music) {
        if (musicOn) {
            if (this.musicId != music) {
                try {
                    if (musicPlayer != null) {
                        musicPlayer.close();
                        musicPlayer = null;
                    }
                    switch (music) {
                        case 1:
                            musicPlayer = Manager.createPlayer(getClass()
                                    .getResourceAsStream("/music/start.mid"), "audio/midi");
                            break;
                        case 2:
                            musicPlayer = Manager.createPlayer(getClass()
                                    .getResourceAsStream("/music/game.mid"), "audio/midi");
                            break;
                        case 3:
                            musicPlayer = Manager.createPlayer(getClass()
                                    .getResourceAsStream("/music/work.mid"), "audio/midi");
                            break;
                        default:
                            break;
                    }
                    // Player does not allow setLoopCount while started, so here and in the restart
                    // branch it is set before start.
                    musicPlayer.setLoopCount(-1);
                    musicPlayer.realize();
                    musicPlayer.prefetch();
                    musicPlayer.start();
                    this.musicId = music;
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            }
            if (musicPlayer != null) {
                if (musicPlayer.getState() != Player.STARTED) {
                    try {
                        musicPlayer.setLoopCount(-1);
                        musicPlayer.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Resets musicId and pendingMusic to -1, so turning music back on needs a new pendingMusic,
     * which the toggles supply.
     */
    private void stopMusic() {
        if (musicPlayer != null) {
            musicPlayer.close();
            musicPlayer = null;
        }
        musicId = -1;
        pendingMusic = -1;
    }

    /**
     * On the game screen the app pauses until the right soft key. On any screen the current key is
     * dropped and a running track is stopped.
     */
    public final void hideNotify() {
        if (screenId == SCREEN_GAME) {
            pauseOnHide = true;
            wasHidden = true;
        }
        keyAction = 0;
        if (musicOn && musicPlayer != null) {
            try {
                musicPlayer.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Final exit screen: the logo in the centre with labels over both soft keys, which updateState
     * handles.
     */
    private void drawQuitScreen(Graphics g) {
        confirmImage = loadImage("/logo/last.png");
        g.setClip(0, 0, 240, 320);
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        g.drawImage(confirmImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
        g.setColor(0xFFFFFF);
        g.drawString("确定", 0, 320 - 25, 0);
        g.drawString("退出", 240, 320 - 25, Graphics.TOP | Graphics.RIGHT);
    }

    /**
     * In-game quit prompt: left soft (yes) returns to the start menu, right soft (no) closes the
     * prompt.
     */
    private static void drawQuitPrompt(Graphics g) {
        g.setClip(0, 0, 240, 320);
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        g.setColor(0xFFFFFF);
        g.drawString("退出游戏？", 240 / 2, 320 / 2, Graphics.TOP | Graphics.HCENTER);
        g.drawString("是", 0, 295, 0);
        g.drawString("否", 240, 295, Graphics.TOP | Graphics.RIGHT);
    }

    /**
     * Start-menu exit prompt: left soft (yes) leads to the final screen, right soft (no) closes
     * the prompt.
     */
    private static void drawExitPrompt(Graphics g) {
        g.setClip(0, 0, 240, 320);
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        g.setColor(0xFFFFFF);
        g.drawString("确定退出吗？", 240 / 2, 320 / 2, Graphics.TOP | Graphics.HCENTER);
        g.drawString("是", 0, 295, 0);
        g.drawString("否", 240, 295, Graphics.TOP | Graphics.RIGHT);
    }

    /**
     * Forces a redraw so screens that draw only on redrawNeeded repaint when shown again; the
     * pause itself ends only through resumeMusic.
     */
    public final void showNotify() {
        if (screenId == SCREEN_GAME) {
            wasHidden = false;
        }
        redrawNeeded = true;
    }
}
