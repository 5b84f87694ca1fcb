/*
 * Runs the title menu as a small state machine kept in the static byte state: update reads keys
 * once per frame and moves between the main list, game loading, the music setting, the paged about
 * and help text, the exit confirmation and a two-picture viewer, and paint draws whichever state
 * is current. loadResources must run before the main list is painted, because paint and
 * paintBackground read the label and background images it builds. topMenuKeyIdx is shared: it is
 * the list highlight, the music option and the text page number, depending on state. The class
 * also draws the unfolding panel frame and sliding arrow from the area table, plays the scrolling
 * intro with timed picture fades, and keeps two static item tables.
 */
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Every member is static and the constructor does nothing, so callers use the class directly
 * without creating an instance.
 */
public final class MenuScreen
{

    /**
     * Main menu texts indexed by menu position. Empty entries get no label image and are skipped
     * by handleKeyCode. Label images are cut from the strips in order of the non-empty entries
     * only, so entry 4 uses strip row 2 (after entries 0 and 1) and entry 7 uses row 5.
     */
    static private String[] menuLabels = new String[]{
        "Chơi mới",
        "Tiếp tục trò chơi", "", "", "Thiết lập", "Giới thiệu", "Trợ giúp", "Trở về"
    };
    //游戏状态
    static public byte state;
    //主菜单
    static private final byte START = 0;
    //新游戏载入
    static private final byte NEW_GAME = 1;
    //继续游戏载入
    static private final byte GAME_START = 3;
    //音乐设置
    static private final byte MUSIC_SET = 4;
    //游戏说明
    static private final byte STORY = 5;
    //帮助
    static private final byte HELP = 6;
    //顶部菜单索引
    static private int topMenuKeyIdx;
    //返回主菜单时恢复的菜单索引
    static private int returnMenuIdx;
    //顶部菜单正常
    static private Image[] topMenuNormalLabel;
    //顶部菜单已经选中
    static private Image[] topMenuSelectedLabel;
    //顶部菜单选择背景
    static private Image[] topMenuNormalBg;
    //顶部菜单选择器
    static private Image topMenuSelector;
    /** 彩蛋图片当前页 */
    static private int wonderPage;
    /** 彩蛋图片 */
    static private Image[] wonderImages = new Image[2];
    static public boolean slideOK = false;
    /** 是否显示音乐设置确认 */
    static private boolean musicConfirming;
    /** 音乐设置确认文字 */
    static private String mmSetActionStr;
    /** 是否显示退出确认 */
    static private boolean exitConfirming = false;
    /** 按键提示图片 */
    static private Image promptImg;
    /** 菜单文字图片的单项高度 */
    static private int menuItemHeight = 21;
    /** 是否已加载完毕 */
    static public boolean welcomed = false;
    /** 按键提示闪烁计数 */
    static private byte blinkCounter = 0;
    /** 音乐开关选项 */
    static private final String[] musicOptions = new String[]
    {
    	"Bật nhạc",
    	"Tắt nhạc"
    };
    /** 分页文本的总页数 */
    static private int pageCount = 0;
    /** 彩蛋图片滚动位置 */
    static private int wonderScrollY;
    static private int spareCounter;
    /** 彩蛋画面帧数 */
    static private int frameCount;

    /** 底层背景颜色 */
    static private int overlayColor = 0xAF0D002C;
    /** 关闭箭头偏移 */
    static public byte closeArrowOffset = 0;
    /**
     * When closeArrowOffset equals this value, drawCloseArrow jumps the offset to -2 or 2
     * depending on the menu id. Otherwise the offset steps one unit toward 0 and stays there.
     */
    static public byte closeArrowOffsetMax = 100;
    /** 面板区域与关闭箭头区域 */
    static private int[][][] closeArrow
            = new int[][][]
    {
        {
            {-1, 8, 218, 224, 75},
            {-1, 2, 240, 103, 16}
        },
        {
            {-1, 8, 218, 224, 75},
            {-1, 123, 238, 103, 16}
        },
        {
            {-1, 0, 262, 240, 58},
            {-1, 0, 246, 16, 16}
        },
        {
            {-1, 8, 96, 224, 78}
        }
    };
    /**
     * Keyed by the item id as a string. addItem merges a new item into any entry with the same
     * name, so one entry can carry the count of several added items.
     */
    public static Hashtable stackedItems = new Hashtable();
    /**
     * Keyed by the item id as a string, so registering an item whose id is already present
     * replaces the earlier entry.
     */
    public static Hashtable registeredItems = new Hashtable();

    public MenuScreen()
    {
    }

    /**
     * Builds the images that paint needs for the main list. Call it again after releaseResources
     * before the main list is shown.
     */
    static public void loadResources()
    {
        // Starts the highlight on the first entry each time the menu images are built.
        topMenuKeyIdx = 0;
        // Records that the menu images exist. releaseResources clears this flag again.
        GameFlags.menuImagesLoaded = true;

        //初始化背景
        topMenuNormalBg = new Image[]
        {
            ArrayUtil.loadImage("f1"),
            ArrayUtil.loadImage("f2"),
            ArrayUtil.loadImage("f3"),
            ArrayUtil.loadImage("f4")
        };
        //初始化选择条
        topMenuSelector = ArrayUtil.loadImage("mainMenuSelector");

        Game2.progressFlags[44] = 0;

        //初始化正常模式下的顶部菜单
        Image topMenuLabelNormalImg = ArrayUtil.loadImage("mmchar1");
        // Sized to the full label array so an image sits at the same index as its label. Empty
        // labels leave a null slot, and paint skips null slots when laying out the list.
        topMenuNormalLabel = new Image[MenuScreen.menuLabels.length];
        // idx counts only non-empty labels, so the strip rows are read with no gaps. For labels 0,
        // 1, 4, 5, 6 and 7 the rows are 0 to 5, and entry 7 is cut at y = 5 * 21 = 105.
        int idx = 0;
        for (int k = 0; k < MenuScreen.menuLabels.length; ++k) {
            if (MenuScreen.menuLabels[k] == null || MenuScreen.menuLabels[k].equals("")) {
                continue;
            }
            // Copies one 21-pixel-high row across the full strip width with no transform.
            topMenuNormalLabel[k] = Image.createImage(
                    topMenuLabelNormalImg, 0, idx++ * MenuScreen.menuItemHeight,
                    topMenuLabelNormalImg.getWidth(), MenuScreen.menuItemHeight, 0);
        }

        //初始化选中模式下的顶部菜单
        Image topMenuLabelSelectedImg = ArrayUtil.loadImage("mmchar2");
        // The selected strip is cut the same way, so both strips must list the labels in the same
        // row order for normal and selected images to match.
        topMenuSelectedLabel = new Image[MenuScreen.menuLabels.length];
        idx = 0;
        for (int h = 0; h < MenuScreen.menuLabels.length; ++h) {
            if (MenuScreen.menuLabels[h] == null || MenuScreen.menuLabels[h].equals("")) {
                continue;
            }
            topMenuSelectedLabel[h] = Image.createImage(
                    topMenuLabelSelectedImg, 0, idx++ * MenuScreen.menuItemHeight,
                    topMenuLabelSelectedImg.getWidth(), MenuScreen.menuItemHeight, 0);
        }

    }

    /**
     * 清除菜单用的图片
     */
    static public void releaseResources()
    {
        // After this, the main list cannot be painted until loadResources runs again, because
        // paint and paintBackground read these arrays.
        GameFlags.menuImagesLoaded = false;

        topMenuNormalLabel = null;
        topMenuSelectedLabel = null;
        topMenuSelector = null;
        topMenuNormalBg = null;
        Game2.menuLoaded = false;
    }

    /**
     * Handles one frame of input for the current state. Most branches return right after acting,
     * so at most one menu action happens per call.
     */
    static public void update()
    {
        switch (MenuScreen.state) {
            case START: {

                //加载完 按任意键进入首页
                if (!welcomed) {
                    // Any key leaves the welcome prompt and drops its image, which paint reloads
                    // only while welcomed is false. The early return keeps the same press from
                    // also choosing a menu entry.
                    if (KeyInput.anyPressed()) {
                        welcomed = true;
                        MenuScreen.promptImg = null;
                    }
                    return;
                }

                //弹出是否退出的窗口
                if (MenuScreen.exitConfirming) {
                    // A confirm while the exit box is up waits 100 ms and then calls Game.openUrl.
                    // Any exception is swallowed and exitConfirming stays true, so the box remains
                    // on screen.
                    if (KeyInput.pressed(327680)) {
                        KeyInput.clear();
                        try {
                            Thread.sleep(100);
                            Game.openUrl();
                        } catch (Exception e) {
                        }
                    }
                    //返回
                    if (KeyInput.pressed(131072)) {
                        KeyInput.clear();
                        MenuScreen.exitConfirming = false;
                    }
                    return;
                }

                // The highlight moves before the confirm check. A confirm in the same frame acts
                // on the entry that was just reached.
                MenuScreen.topMenuKeyIdx = MenuScreen.handleKeyCode(MenuScreen.menuLabels, MenuScreen.topMenuKeyIdx);
                //确认
                if (KeyInput.pressed(327680)) {
                    KeyInput.clear();
                    // The chosen entry decides the next state. Before switching, returnMenuIdx
                    // records the entry so backing out of the sub-screen restores that highlight.
                    switch (MenuScreen.topMenuKeyIdx) {
                        case -3: {
                            Extras.instance.open(1, 10);
                            Game2.externalOpened = true;
                        }
                        return;
                        //新游戏
                        case 0: {
                            // When the limit applies, break leaves this switch and falls through
                            // to the outer return, so choosing the entry does nothing.
                            if (Game2.limitEnabled && Game2.isLimited()) {
                                break;
                            }
                            // FrameManager.mode 0 marks a new game and mode 1 a continued one. The
                            // state is set before startGame and FrameManager.reset run.
                            FrameManager.mode = 0;
                            MenuScreen.returnMenuIdx = 0;
                            MenuScreen.state = NEW_GAME;
                            //开始游戏
                            Game2.startGame();
                            FrameManager.reset();
                        }
                        return;
                        //继续游戏
                        case 1: {
                            if (Game2.limitEnabled && Game2.isLimited()) {
                                break;
                            }
                            FrameManager.mode = 1;
                            MenuScreen.returnMenuIdx = 1;
                            MenuScreen.state = GAME_START;
                            Game2.startGame();
                            FrameManager.reset();
                        }
                        return;
                        case 2: {
                            // Only sets the flag. paint checks exitConfirming before it looks at
                            // state, so the box covers the main menu.
                            MenuScreen.exitConfirming = true;
                        }
                        return;
                        case 3: {
                            Extras.show(10);
                        }
                        return;
                        //背景音开关
                        case 4:
                        {
                            returnMenuIdx = 4;
                            MenuScreen.state = MUSIC_SET;
                            // The option list opens on the current setting: index 0 when music is
                            // on, index 1 when it is off.
                            MenuScreen.topMenuKeyIdx = Game2.musicOn ? 0 : 1;
                        }
                        return;
                        //游戏说明
                        case 5: {
                            returnMenuIdx = 5;
                            MenuScreen.state = STORY;

                            // loadPagedText fills Game2.pageLines, sets pageCount and resets
                            // topMenuKeyIdx to page 0.
                            MenuScreen.loadPagedText(Game2.aboutTexts[0]);
                        }
                        return;
                        //帮助
                        case 6: {
                            returnMenuIdx = 6;
                            MenuScreen.state = HELP;
                            MenuScreen.loadPagedText(Game2.helpTexts[0]);
                        }
                        return;
                        //是否退出游戏
                        case 7: {
                            returnMenuIdx = 7;
                            // Opens the full-screen exit question. The break leads to the outer
                            // return.
                            MenuScreen.state = 7;
                        }
                        break;
                        default:
                            break;
                    }
                }
            }
            return;
            //游戏载入
            case NEW_GAME:
            case GAME_START:
            {
                // While loading, every frame's input goes to FrameManager. Nothing in this class
                // moves the state out of these two values.
                FrameManager.handleMenuInput();

            }
            return;
            //音乐设置
            case MUSIC_SET:
                if (!MenuScreen.musicConfirming) {
                    // The highlight alone moves here. musicOn and the player change only after
                    // the second confirm below.
                    MenuScreen.topMenuKeyIdx = MenuScreen.handleKeyCode(musicOptions, MenuScreen.topMenuKeyIdx);
                    // The first confirm only switches to the confirmation prompt. The chosen
                    // option stays in topMenuKeyIdx for the second step.
                    if (KeyInput.pressed(327680)) {
                        MenuScreen.musicConfirming = true;
                        return;
                    }
                    if (KeyInput.pressed(131072)) {
                        KeyInput.clear();
                        MenuScreen.returnToMenu();
                        return;
                    }
                } else
                {
                    // The assignment inside the condition stores the choice in musicOn: highlight
                    // 0 turns music on and plays track 2, any other value stops all tracks.
                    if (KeyInput.pressed(327680)) {
                        // 开启或关闭背景音
                        if (Game2.musicOn = MenuScreen.topMenuKeyIdx == 0)
                            MusicPlayer.play(2);
                        else
                            MusicPlayer.stopAll();

                        // musicConfirming is reset after returning, so the next visit to this
                        // screen starts at the option list.
                        MenuScreen.returnToMenu();
                        MenuScreen.musicConfirming = false;
                        return;
                    }
                    // Backing out of the prompt returns to the option list and keeps the
                    // highlighted option.
                    if (KeyInput.pressed(131072)) {
                        KeyInput.clear();
                        MenuScreen.musicConfirming = false;
                    }
                }
                return;
                //游戏说明  帮助
            case STORY:
            case HELP:
            {
                // 返回
                if (KeyInput.pressed(131072)) {
                    KeyInput.clear();
                    // Leaving the text page drops the split lines and restores the menu entry that
                    // opened the page.
                    MenuScreen.state = START;
                    Game2.pageLines = null;
                    MenuScreen.topMenuKeyIdx = MenuScreen.returnMenuIdx;
                }
                // 向下翻页
                if (KeyInput.pressed(8)) {
                	// Paging stops at both ends and does not wrap. With pageCount 3 the page index
                	// moves only between 0 and 2.
                	if (MenuScreen.topMenuKeyIdx < MenuScreen.pageCount - 1) {
                        MenuScreen.topMenuKeyIdx++;
                        return;
                    }
                    //向上翻页
                } else if (KeyInput.pressed(4) && MenuScreen.topMenuKeyIdx > 0) {
                    MenuScreen.topMenuKeyIdx--;
                }
            }
            return;
            //退出游戏确认
            case 7:
                // Confirm quits through Game2.quit. Back returns to the main list and restores the
                // remembered highlight.
                if (KeyInput.pressed(327680)) {
                    Game2.quit();
                }
                // 返回
                if (KeyInput.pressed(131072)) {
                    KeyInput.clear();
                    MenuScreen.state = START;
                    MenuScreen.topMenuKeyIdx = MenuScreen.returnMenuIdx;
                }
                break;
            // 查看彩蛋
            case 8:
                // A press of key 65536 suppresses all other handling in this frame. Back drops
                // both pictures and the array itself before returning to the main list.
                if (!KeyInput.pressed(65536)) {
                    if (KeyInput.pressed(131072)) {
                        for (int i = 0; i < 2; ++i) {
                            MenuScreen.wonderImages[i] = null;
                        }
                        MenuScreen.wonderImages = null;
                        MenuScreen.state = START;
                        return;
                    }
                    if (KeyInput.pressed(4)) {
                        // Both page keys advance the same way modulo 2 and reload the picture for
                        // the new page. From page 0 the page becomes 1 and "wonder2" is loaded.
                        MenuScreen.wonderPage = ++MenuScreen.wonderPage % 2;
                        MenuScreen.wonderImages[MenuScreen.wonderPage] = ArrayUtil.loadImage(new StringBuffer("wonder").append(MenuScreen.wonderPage + 1).toString());
                        return;
                    }
                    if (KeyInput.pressed(8)) {
                        MenuScreen.wonderPage = ++MenuScreen.wonderPage % 2;
                        MenuScreen.wonderImages[MenuScreen.wonderPage] = ArrayUtil.loadImage(new StringBuffer("wonder").append(MenuScreen.wonderPage + 1).toString());
                    }
                }
                return;
            default:
                break;
        }
    }

    /**
     * Draws one frame for the current state. The exit box set by exitConfirming takes priority
     * over every state.
     */
    static public void paint(Graphics stackGraphics)
    {
        if (exitConfirming) {
            //黑色背景
            Game2.clearScreen(stackGraphics, 0);
            // 提示文面
            TextUtil.drawAligned(stackGraphics,
                "",
                120, 310 - 128, Graphics.HCENTER | Graphics.BOTTOM, 0xffffff, -1);

            // Soft key labels sit in the bottom left and bottom right corners, anchored 5 pixels
            // above y = 320.
            TextUtil.drawAligned(stackGraphics, "Xác định", 2, 315, Graphics.LEFT | Graphics.BOTTOM, 0xffffff, -1);
            TextUtil.drawAligned(stackGraphics, "Quay lại", 238, 315, Graphics.RIGHT | Graphics.BOTTOM, 0xffffff, -1);
            return;
        }

        switch (MenuScreen.state) {
            //主页
            case START: {
                // The four background slices are drawn first in this state, both before and after
                // the welcome.
                paintBackground(stackGraphics);
                if (!welcomed) {
                    //闪烁的按键提示
                    if (++MenuScreen.blinkCounter % 8 != 0) {
                        if (MenuScreen.promptImg == null) {
                            // The prompt image is loaded lazily and is nulled by update on the
                            // first key press.
                            MenuScreen.promptImg = ArrayUtil.loadImage("renyi");
                        }
                        stackGraphics.drawImage(MenuScreen.promptImg, 120, 320 - (5), Graphics.HCENTER | Graphics.BOTTOM);
                        return;
                    }
                } else {
                    ArrayUtil.drawMenuDecor(stackGraphics);

                    // y grows by the label height plus 10 before each draw, so with 21-pixel
                    // labels the six entries sit at y = 31, 62, 93, 124, 155 and 186.
                    int y = 0;
                    for (int i = 0; i < topMenuNormalLabel.length; ++i) {
                        if (topMenuNormalLabel[i] == null) {
                            continue;
                        }
                        Image img;
                        if (MenuScreen.topMenuKeyIdx == i) {
                            img = topMenuSelectedLabel[i];
                        } else {
                            img = topMenuNormalLabel[i];
                        }

                        y += img.getHeight() + (10);

                        if (MenuScreen.topMenuKeyIdx == i) {
                            // The selector is drawn 4 pixels above the selected label and before
                            // it, so the label appears on top of the bar.
                            stackGraphics.drawImage(topMenuSelector, 120, y - 4, Graphics.HCENTER | Graphics.TOP);
                        }
                        stackGraphics.drawImage(img, 120, y, Graphics.HCENTER | Graphics.TOP);
                    }
                }
                return;
            }
            //游戏载入
            case NEW_GAME:
            case GAME_START: {
                Game2.clearScreen(stackGraphics, 0);
                // The loading screen repeats the menu background under the layer drawn by
                // FrameManager.paintMenu.
                paintBackground(stackGraphics);
                FrameManager.paintMenu(stackGraphics);
                return;
            }
            //音乐设置
            case MUSIC_SET: {
                Game2.clearScreen(stackGraphics, 0);
                if (!MenuScreen.musicConfirming) {
                	// Title at y = 100. Options are placed at 160 + (i - 1) * 30, which puts
                	// option 0 at 130 and option 1 at 160. The highlighted option is drawn in red.
                	TextUtil.drawAligned(stackGraphics, "Thiết lập", 120, 310 - 210, Graphics.HCENTER | Graphics.TOP, 0xffffff, -1);
                	for(int i=0;i<musicOptions.length;i++){
                		if(i==MenuScreen.topMenuKeyIdx)
                			TextUtil.drawAligned(stackGraphics, musicOptions[i], 120, 310 - 150 + (i-1)*30, Graphics.HCENTER | Graphics.TOP, 0xff0000, -1);
                		else
                			TextUtil.drawAligned(stackGraphics, musicOptions[i], 120, 310 - 150 + (i-1)*30, Graphics.HCENTER | Graphics.TOP, 0xffffff, -1);
                	}
                } else {

                    // The prompt text is picked from the highlight on every frame, so it always
                    // matches the option that the second confirm will apply.
                    if (MenuScreen.topMenuKeyIdx == 0) {
                        MenuScreen.mmSetActionStr = "Xác nhận để bật nhạc?";
                    } else {
                        MenuScreen.mmSetActionStr = "Xác nhận tắt nhạc?";
                    }
                    TextUtil.drawAligned(stackGraphics, MenuScreen.mmSetActionStr, 120, 310 - 210, Graphics.HCENTER | Graphics.TOP, 0xffffff, -1);
                }
                Game2.drawSoftKeys(stackGraphics, "Xác định", "Quay lại", 0x03ACFF);
                return;
            }
            //游戏说明 帮助
            case STORY:
            case HELP: {
            	Game2.clearScreen(stackGraphics, 0);
                // Wraps an out-of-range page back into 0 to pageCount - 1. With pageCount 3, index
                // -1 becomes 2 and index 3 becomes 0. loadPagedText gives at least 1 page, because
                // for an empty split (0 - 1) / 6 truncates to 0.
                if (MenuScreen.topMenuKeyIdx >= MenuScreen.pageCount || MenuScreen.topMenuKeyIdx < 0) {
                    MenuScreen.topMenuKeyIdx = (MenuScreen.topMenuKeyIdx + MenuScreen.pageCount) % MenuScreen.pageCount;
                }
                //每页6行
                int first = MenuScreen.topMenuKeyIdx * 6;
                for (int line = 0; line < 6 && first + line < Game2.pageLines.length; ++line) {
                    TextUtil.drawAligned(stackGraphics, Game2.pageLines[first + line], 120, 90 + line * 25, Graphics.HCENTER | Graphics.BOTTOM, 0xffffff, -1);
                }

                // The arrows appear only when an earlier or a later page exists, so a single page
                // shows neither arrow.
                if (MenuScreen.topMenuKeyIdx != 0) {
                    TextUtil.drawAligned(stackGraphics, "<<", 106, 320 - 54, Graphics.RIGHT | Graphics.BOTTOM, 0x808080, 0xffffff);
                }
                if (MenuScreen.topMenuKeyIdx != MenuScreen.pageCount - 1) {
                    TextUtil.drawAligned(stackGraphics, ">>", 134, 320 - 54, Graphics.LEFT | Graphics.BOTTOM, 0x808080, 0xffffff);
                }
                TextUtil.drawAligned(stackGraphics, "Quay lại", 238, 315, Graphics.RIGHT | Graphics.BOTTOM, 0xffffff, -1);
                return;
            }
            //退出游戏确认
            case 7: {
                // Drawn when state is 7, the exit question reached from the last menu entry.
                Game2.clearScreen(stackGraphics, 0);
                TextUtil.drawAligned(stackGraphics, "Bạn có chắc chắn muốn thoát khỏi trò chơi không?", 120, 160,
                        Graphics.HCENTER | Graphics.BOTTOM, 0x03ACFF, -1);
                Game2.drawSoftKeys(stackGraphics, "Xác định", "Quay lại", 0x03ACFF);
                break;
            }
            // 查看彩蛋
            case 8:
            {
                Game2.clearScreen(stackGraphics, 0);
                // The current picture is drawn top-centred. The page number, shown 1-based, is
                // drawn between the two arrow marks.
                stackGraphics.drawImage(MenuScreen.wonderImages[MenuScreen.wonderPage], 120, 1, Graphics.HCENTER | Graphics.TOP);
                Game2.drawSoftKeys(stackGraphics, "Download", "Quay lại", 0x03ACFF);

                ++MenuScreen.frameCount;
                // wonderScrollY falls by one each frame and, once below 0, restarts at 266 minus
                // the picture height minus 30.
                if (--MenuScreen.wonderScrollY < 0) {
                    MenuScreen.wonderScrollY = 266 - MenuScreen.wonderImages[MenuScreen.wonderPage].getHeight() - 30;
                }
                TextUtil.drawAligned(stackGraphics, "<<", 106, 320 - 54, Graphics.RIGHT | Graphics.BOTTOM, 0x808080, 0xffffff);
                TextUtil.drawAligned(stackGraphics, "" + (MenuScreen.wonderPage + 1), 120, 320 - 54, Graphics.HCENTER | Graphics.BOTTOM, 0x808080, 0xffffff);
                TextUtil.drawAligned(stackGraphics, ">>", 134, 320 - 54, Graphics.LEFT | Graphics.BOTTOM, 0x808080, 0xffffff);
            }
            return;
            default:
                break;
        }

    }

    /**
     * 返回主菜单
     */
    static public void backToMainMenu()
    {
        // Public counterpart of returnToMenu with the same effect: restore the remembered
        // highlight and show the main list.
        MenuScreen.topMenuKeyIdx = MenuScreen.returnMenuIdx;
        MenuScreen.state = START;
    }

    /** 返回主菜单 */
    static private void returnToMenu()
    {
        MenuScreen.topMenuKeyIdx = MenuScreen.returnMenuIdx;
        MenuScreen.state = START;
    }

    /**
     * 加载分页的长文本
     *
     * @param text 文本内容
     */
    static private void loadPagedText(String text)
    {
        //清空
        Game2.pageLines = null;

        //拆分换行，计算总页数
        if ((Game2.pageLines = ArrayUtil.splitLines(text, Fonts.main)).length - 1 == 6) {

            // Exactly 7 lines take 2 pages, as the formula below gives too.
            MenuScreen.pageCount = (Game2.pageLines.length - 1) / 6 + 1;
        } else {

            // This gives ceil(n / 6) pages for n lines. For 12 lines, 11 / 6 + 1 = 2 pages. For 13
            // lines, 12 / 6 + 1 = 3 pages.
            MenuScreen.pageCount = (Game2.pageLines.length - 1) / 6 + 1;
        }

        // A new text always opens on its first page.
        MenuScreen.topMenuKeyIdx = 0;
    }

    /**
     * 处理上下键，跳过空选项
     *
     * @param optionStrs    选项文字
     * @param topMenuKeyIdx 当前索引
     * @return 新的索引
     */
    static private int handleKeyCode(String[] optionStrs,int topMenuKeyIdx)
    {
        //向下键
        if (KeyInput.pressed(10)) {

            // Down moves forward and wraps with the modulo, then keeps moving past empty entries.
            // On the main list, 1 moves to 4 because entries 2 and 3 are empty, and 7 wraps to 0.
            // The loop needs at least one non-empty option to end.
            topMenuKeyIdx++;
            topMenuKeyIdx %= optionStrs.length;

            while (optionStrs[topMenuKeyIdx] == null || optionStrs[topMenuKeyIdx].equals("")) {
                topMenuKeyIdx++;
                topMenuKeyIdx %= optionStrs.length;
            }
            return topMenuKeyIdx;

        } //向上键
        else if (KeyInput.pressed(5)) {

            // Up moves back and wraps from 0 to the last index, then keeps moving back past empty
            // entries. On the main list, 4 moves to 1. For the two music options there are no
            // empty entries, so 0 and 1 simply alternate.
            topMenuKeyIdx--;
            if (topMenuKeyIdx < 0) {
                topMenuKeyIdx = optionStrs.length - 1;
            }

            while (optionStrs[topMenuKeyIdx] == null || optionStrs[topMenuKeyIdx].equals("")) {
                topMenuKeyIdx--;
                if (topMenuKeyIdx > optionStrs.length - 1) {
                    topMenuKeyIdx = 0;
                }
            }

            return topMenuKeyIdx;
        }

        return topMenuKeyIdx;

    }

    /**
     * The four slices are stacked top to bottom, each starting where the previous one ends. For
     * example, heights of 80 each put them at y = 0, 80, 160 and 240.
     */
    static private void paintBackground(Graphics g)
    {
        //黑色底背景
        Game2.clearScreen(g, 0);

        g.drawImage(topMenuNormalBg[0], 0, 0, Graphics.TOP | Graphics.LEFT);
        int y;
        g.drawImage(topMenuNormalBg[1], 0, y = topMenuNormalBg[0].getHeight(), Graphics.TOP | Graphics.LEFT);
        int y1;
        g.drawImage(topMenuNormalBg[2], 0, y1 = y + topMenuNormalBg[1].getHeight(), Graphics.TOP | Graphics.LEFT);
        g.drawImage(topMenuNormalBg[3], 0, y1 + topMenuNormalBg[2].getHeight(), Graphics.TOP | Graphics.LEFT);
    }

    /** 面板是否已完全展开 */
    static public boolean scrollDone;
    /** 面板展开的高度 */
    static public int panelHalfHeight = 8;

    /**
     * Row 0 of the area entry is the panel rectangle. getMenuAreas returns null for ids other than
     * 327680 to 327683.
     */
    static public final void drawMenuPanel(Graphics g, int which)
    {
        drawPanelFrame(g, getMenuAreas(which)[0]);

    }

    /**
     * Reads row 1 of the area entry, so the id must have a two-row entry, as 327680 to 327682 do.
     * For 327680 the offset goes from max to -2, then -1, then 0 and stays at 0. For 327681 it
     * goes 2, 1, 0.
     */
    static public void drawCloseArrow(Graphics g, int menuId)
    {

        int[] arrow = getMenuAreas(menuId)[1];
        switch (menuId) {
            case 327680: {
                if (MenuScreen.closeArrowOffset == MenuScreen.closeArrowOffsetMax) {
                    MenuScreen.closeArrowOffset = -2;
                } else {
                    MenuScreen.closeArrowOffset = ++MenuScreen.closeArrowOffset < 0 ? MenuScreen.closeArrowOffset : 0;
                }
            }
            break;

            case 327681: {
                if (MenuScreen.closeArrowOffset == MenuScreen.closeArrowOffsetMax) {

                    MenuScreen.closeArrowOffset = 2;
                } else {
                    MenuScreen.closeArrowOffset--;
                    MenuScreen.closeArrowOffset = MenuScreen.closeArrowOffset > 0 ? MenuScreen.closeArrowOffset : 0;
                }
            }
            break;
            default:
                break;
        }

        // The arrow slides in half-width steps. For id 327680 the box is x 2, width 103, so
        // halfWidth is 51: offset -2 puts the image at 2 - 102 + 2 = -98, and offset 0 puts it at
        // 4. The label follows the arrow at x + 51 + 7 plus the same shift.
        int halfWidth = arrow[3] >> 1;
        g.drawImage(Game2.arrowImage, arrow[1] + MenuScreen.closeArrowOffset * halfWidth + 2,
                arrow[2] + arrow[4] - 9, Graphics.LEFT | Graphics.BOTTOM);
        //文字
        TextUtil.drawAligned(g, Game2.arrowLabel,
                arrow[1] + halfWidth + MenuScreen.closeArrowOffset * halfWidth + 7,
                arrow[2] - 14, Graphics.HCENTER | Graphics.TOP, Game2.arrowLabelColor, -1);
    }

    /**
     * Each row holds {-1, x, y, width, height}. Callers read only indexes 1 to 4, and element 0 is
     * not read here.
     */
    static public final int[][] getMenuAreas(int menuId)
    {
        switch (menuId) {
            case 327680: {
                return closeArrow[0];
            }

            case 327681: {
                return closeArrow[1];
            }

            case 327682: {
                return closeArrow[2];
            }

            case 327683: {
                return closeArrow[3];
            }

            default: {
                return null;
            }
        }
    }

    /**
     * 画一个逐步展开的面板边框
     *
     * @param g        画笔
     * @param menuArea 面板区域
     */
    static public final void drawPanelFrame(Graphics g, int[] menuArea)
    {
        //每次展开8像素
        if (MenuScreen.panelHalfHeight < menuArea[4] >> 1) {
            MenuScreen.panelHalfHeight += 8;
        } else {
            // Once at or past half the height it is pinned there and scrollDone is set. The panel
            // then spans y + h/2 ± panelHalfHeight.
            MenuScreen.panelHalfHeight = menuArea[4] >> 1;
            // scrollDone is never cleared in this class. It stays true until other code resets it.
            MenuScreen.scrollDone = true;
        }
        //半透明区域
        ArrayUtil.fillAlphaRect(g, menuArea[1] - 4, menuArea[2] + menuArea[4] / 2 - MenuScreen.panelHalfHeight + 28, menuArea[3] + 8, menuArea[4] / 2 - 5 + MenuScreen.panelHalfHeight, MenuScreen.overlayColor);
        //上左角
        g.drawRegion(Game2.frameImage, 0, 0, 30, 27, Sprite.TRANS_NONE, menuArea[1] - 8, menuArea[2] + menuArea[4] / 2 - MenuScreen.panelHalfHeight + 28, 0);
        //上右角
        g.drawRegion(Game2.frameImage, 0, 0, 30, 27, Sprite.TRANS_MIRROR, menuArea[1] - 8 + (240 - 30), menuArea[2] + menuArea[4] / 2 - MenuScreen.panelHalfHeight - 4 + 32, 0);
        //下左角
        g.drawRegion(Game2.frameImage, 29, 0, 31, 21, Sprite.TRANS_NONE, menuArea[1] - 9, menuArea[2] + menuArea[4] / 2 + MenuScreen.panelHalfHeight + 6, 0);
        //下右角
        g.drawRegion(Game2.frameImage, 29, 0, 31, 21, Sprite.TRANS_MIRROR, menuArea[1] - 8 + (240 - 30), menuArea[2] + menuArea[4] / 2 + MenuScreen.panelHalfHeight + 6, 0);
        //上边横条
        int counts = 5;
        // Five 37-pixel pieces of the top bar start 18 pixels right of x and cover 185 pixels
        // between the two corners.
        for (int i = 0; i < 5; i++) {
            g.drawRegion(Game2.frameImage, 30, 20, 37, 3, Sprite.TRANS_NONE, menuArea[1] - 8 + 26 + i * 37, menuArea[2] + menuArea[4] / 2 - MenuScreen.panelHalfHeight - 5 + 32, 0);

        }
        //左右两侧挡片
        if (Game2.panelOptions != null) {
            // Side tiles are 15 pixels tall. There are 2 for two options or no options and 4 for
            // three options. Any other option count keeps the 5 set for the top bar.
            switch (Game2.panelOptions.length) {
                case 2:
                    counts = 2;
                    break;
                case 3:
                    counts = 4;
                    break;
                default:
                    break;
            }
        } else {
            counts = 2;
        }
        for (int j = 0; j < counts; j++) {
            g.drawRegion(Game2.frameImage, 60, 0, 6, 15, Sprite.TRANS_NONE, menuArea[1] - 7, menuArea[2] + menuArea[4] / 2 - MenuScreen.panelHalfHeight - 4 + 59 + j * 15, 0);
        }
        for (int j = 0; j < counts; j++) {
            g.drawRegion(Game2.frameImage, 60, 0, 6, 15, Sprite.TRANS_MIRROR, menuArea[1] - 8 + 240 - 7, menuArea[2] + menuArea[4] / 2 - MenuScreen.panelHalfHeight - 4 + 59 + j * 15, 0);
        }
        //底部花纹
        for (int j = 0; j < 2; j++) {
            // Two ornaments step 31 pixels inward from the right corner, and two more step
            // rightward from x + 20. The centre pair below is one piece drawn plain and mirrored.
            g.drawRegion(Game2.frameImage, 65, 0, 32, 9, Sprite.TRANS_NONE, menuArea[1] - 8 + (240 - 30 - 31) - j * 31, menuArea[2] + menuArea[4] / 2 + MenuScreen.panelHalfHeight + 17, 0);
        }
        for (int i = 0; i < 2; i++) {
            g.drawRegion(Game2.frameImage, 65, 0, 32, 9, Sprite.TRANS_NONE, menuArea[1] + 20 + i * 31, menuArea[2] + menuArea[4] / 2 + MenuScreen.panelHalfHeight + 17, 0);
        }

        g.drawRegion(Game2.frameImage, 65, 10, 38, 10, Sprite.TRANS_NONE, menuArea[1] + 6 + (10 + 66), menuArea[2] + menuArea[4] / 2 + MenuScreen.panelHalfHeight + 16, 0);
        g.drawRegion(Game2.frameImage, 65, 10, 38, 10, Sprite.TRANS_MIRROR, menuArea[1] + 120, menuArea[2] + menuArea[4] / 2 + MenuScreen.panelHalfHeight + 16, 0);
    }

    /** 过场动画步骤 */
    static private byte introStep;
    /** 过场动画帧数 */
    static private int introFrame;
    /** 整屏淡入 */
    static private short fadeAlpha = 0xff;
    /** 剧情图片淡入淡出 */
    static private short pictureAlpha = 0xff;
    /** 剧情图片淡入淡出增量 */
    static private byte pictureFadeStep = 0;
    /** 整屏淡入状态 */
    static private byte fadeMode;
    /** 剧情文字总高度 */
    static private int introTextHeight;

    /**
     * Only the step goes back to 0. introFrame and the fade values keep whatever they held.
     */
    static public void resetIntro()
    {
        introStep = 0;
    }

    static public void loadIntroCover()
    {
        Game2.dialogCover = ArrayUtil.loadImage("dialogCover");
    }

    /**
     * The skip key advances the step and starts the full-screen fade from 255. Once the step is
     * past 0, this call switches to Game2.targetScreen.
     */
    static public void updateIntro()
    {
        //跳过
        if (KeyInput.pressed(16)) {
            fadeAlpha = 0xff;
            fadeMode = 1;
            introFrame = 0;
            introStep++;
        }
        if (introStep > 0) {
            Game2.switchScreen(Game2.targetScreen);
        }
    }

    /**
     * Each call advances introFrame by one inside the drawScrollingText argument, so the text
     * moves up one pixel per frame from y = 180.
     */
    static public void paintIntro(Graphics cover)
    {
        // The text starts at startY and rises one pixel per frame as introFrame grows.
        short startY = 180;

        Game2.clearScreen(cover, 0);

        switch (introStep) {
            case 0: {
                //滚动剧情文字
                introTextHeight = ArrayUtil.drawScrollingText(cover,
                        "4 n\u0103m tr\u01b0\u1edbc, Victor & Ina \u0111\u00e3 t\u00ecm ra b\u1ea3o t\u00e0ng Atlantis. Trong 4 n\u0103m \u0111\u00f3, hai ng\u01b0\u1eddi b\u1ecdn h\u1ecd c\u00f9ng ch\u00ednh ph\u1ee7 b\u1ed1n mi\u1ec1n \u0111\u00e3 li\u00ean th\u1ee7 l\u00e0m m\u1ed9t. Th\u1ebf gi\u1edbi b\u1ed1n bi\u1ec3n tr\u1edf th\u00e0nh v\u00f9ng \u0111\u1ea5t y\u00ean vui, t\u00e0i nguy\u00ean d\u1ed3i d\u00e0o, ng\u00e0y c\u00e0ng ph\u1ed3n th\u1ecbnh h\u01a1n. 4 n\u0103m sau, v\u00e0o m\u1ed9t ng\u00e0y, xu\u1ea5t hi\u1ec7n m\u1ed9t l\u1eddi \u0111\u1ed3n. Nghe n\u00f3i r\u1eb1ng tr\u00ean l\u01b0u v\u1ef1c d\u00f2ng xo\u00e1y n\u01a1i ph\u00e1t hi\u1ec7n kho b\u00e1u Atlantis x\u01b0a kia xu\u1ea5t hi\u1ec7n nh\u1eefng \u0111\u00e1m m\u00e2y d\u00e0y \u0111\u1eb7c. Th\u1ea5p tho\u00e1ng m\u1ed9t t\u00f2a th\u00e0nh th\u1ea7n b\u00ed, so v\u1edbi Atlantis \u0111\u00e2y c\u00f3 th\u1ec3 l\u00e0 kho b\u00e1u l\u1edbn h\u01a1n g\u1ea5p b\u1ed9i ph\u1ea7n. C\u00f9ng l\u00fac \u0111\u00f3, kh\u00f4ng \u00edt nh\u00e2n v\u1eadt n\u1ed5i ti\u1ebfng trong gi\u1edbi s\u0103n l\u00f9ng kho t\u00e0ng nh\u1eadn \u0111\u01b0\u1ee3c m\u1ed9t phong th\u01b0 k\u1ef3 qu\u00e1i, Victor c\u0169ng kh\u00f4ng ngo\u1ea1i l\u1ec7. Kh\u1ea9u kh\u00ed trong phong th\u01b0 c\u1ef1c k\u1ef3 ng\u1ea1o m\u1ea1n th\u00e1ch th\u1ee9c b\u1ea5t c\u1ee9 th\u1ee3 s\u0103n kho t\u00e0ng n\u00e0o d\u00e1m ti\u1ebfn v\u00e0o Al Rander n\u01a1i t\u1eadn c\u00f9ng c\u1ee7a tr\u00e1i \u0111\u1ea5t. K\u1ebb c\u00f3 th\u1ec3 v\u00e0o s\u1ebd \u0111\u1ea1t \u0111\u01b0\u1ee3c b\u1ea3o t\u00e0ng kh\u1ed5ng l\u1ed3. Gi\u1eefa l\u00fac l\u1eddi \u0111\u1ed3n \u0111\u1ea1i xu\u1ea5t hi\u1ec7n l\u1ea1i th\u00eam s\u1ef1 ph\u00e1t t\u00e1n c\u1ee7a phong th\u01b0 l\u1ea1, k\u1ebft qu\u1ea3 l\u00e0 m\u1ed9t l\u1ea7n n\u1eefa l\u00e0n s\u00f3ng s\u0103n l\u00f9ng kho b\u00e1u l\u1ea1i d\u1ea5y l\u00ean. V\u00e0 l\u1ea7n n\u00e0y s\u1ef1 tr\u1ed7i d\u1eady \u0111\u00f3 c\u00f2n m\u1ea1nh m\u1ebd h\u01a1n 4 n\u0103m v\u1ec1 tr\u01b0\u1edbc......",
                        startY - ++introFrame,
                        new short[]
                        {
                            -1, 20, 130, 200, 170
                        },
                        Graphics.HCENTER | Graphics.TOP, 0xFFCE78);
                // The cover image frames the text area: one copy with its top at y = 130 and a
                // 180-degree rotated copy with its bottom at y = 310.
                cover.drawImage(Game2.dialogCover, 120, 130, Graphics.HCENTER | Graphics.TOP);

                cover.drawRegion(Game2.dialogCover,
                        0, 0, Game2.dialogCover.getWidth(), Game2.dialogCover.getHeight(),
                        Sprite.TRANS_ROT180, 120, 310, Graphics.HCENTER | Graphics.BOTTOM);

                //换图
                switch (introFrame) {
                    // Frame 5 loads the first picture under an opaque black overlay. With a fade
                    // step of 4, the overlay alpha falls from 255 to 0 in 64 frames, about frame
                    // 69.
                    case 5: {
                        //第一张
                        if (Game2.storyImage == null) {
                            pictureAlpha = 0xff;
                            Game2.storyImage = ArrayUtil.loadImage("gushi1");
                            pictureFadeStep = 4;
                        }
                    }
                    break;

                    // From frame 160 the step is -4, so the overlay returns to fully opaque by
                    // about frame 224, before the picture is dropped at 230.
                    case 160: {
                        //淡出
                        pictureFadeStep = -4;
                    }
                    break;

                    case 230: {
                        Game2.storyImage = null;
                    }
                    break;

                    // The second picture follows the same pattern: it fades in from 250, fades out
                    // from 400 and is dropped at 460. The third picture loads at 470 and has no
                    // fade-out in this switch.
                    case 250: {
                        if (Game2.storyImage == null) {
                            //第二张
                            pictureAlpha = 0xff;
                            Game2.storyImage = ArrayUtil.loadImage("gushi2");
                            pictureFadeStep = 4;
                        }
                    }
                    break;

                    case 400: {
                        //淡出
                        pictureFadeStep = -4;
                    }
                    break;

                    case 460: {
                        Game2.storyImage = null;
                    }
                    break;

                    case 470: {
                        if (Game2.storyImage == null) {
                            //第三张
                            pictureAlpha = 0xff;
                            Game2.storyImage = ArrayUtil.loadImage("gushi3");
                            pictureFadeStep = 4;
                        }
                    }
                    break;
                    default:
                        break;
                }
                if (Game2.storyImage != null) {
                    cover.drawImage(Game2.storyImage, 120, 4, Graphics.HCENTER | Graphics.TOP);
                    // The alpha is clamped to 0 to 255, and the overlay colour is black with that
                    // alpha in the top byte over the picture band.
                    pictureAlpha -= (pictureFadeStep);
                    if (pictureAlpha < 0) {
                        pictureAlpha = 0;
                    }
                    if (pictureAlpha > 0xff) {
                        pictureAlpha = 0xff;
                    }
                    ArrayUtil.fillAlphaRect(cover, 0, 0, 240, 130, (pictureAlpha) << 24);
                }
                //文字滚动完毕
                if (introFrame - 40 >= introTextHeight) {
                    introFrame = 0;
                    introStep = 1;
                    fadeMode = 1;
                }
            }
            break;
            case 1: {
                Game2.switchScreen(0);
            }
            break;
            default:
                break;
        }

        //整屏淡入
        switch (fadeMode) {
            // fadeAlpha falls by 5 per paint, so an overlay starting from 255 is drawn 52 times,
            // ending at 0. The next drop to -5 ends the fade.
            case 1: {
                fadeAlpha -= 5;
                if (fadeAlpha >= 0) {
                    ArrayUtil.fillAlphaRect(cover, 0, 0, 240, 320, (fadeAlpha) << 24);
                    return;
                }
                fadeMode = -1;
            }
            break;

            default:
                break;
        }
    }

    /**
     * 放入 stackedItems，已有同名物品时累加数量
     *
     * @param item  物品
     * @param count 数量
     * @return 总是 true
     */
    static public boolean addItem(Equipment item, int count) {

        // Scans all stacked items in Hashtable order. The first item with the same name takes the
        // added count in state[2]. If there is no match, the new item is stored under its id with
        // count as its quantity. For example, adding 2 to a stored quantity of 3 gives 5.
        Enumeration keys = stackedItems.keys();
        Equipment em;

        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();

            //已有同名物品
            if (Equipment.sameName(em = (Equipment) stackedItems.get(key), item)) {
                //累加数量
                em.state[2] += count;
                return true;
            }
        }

        item.state[2] = (short) count;
        stackedItems.put(String.valueOf(item.getId()), item);

        return true;
    }

    /**
     * Always returns true. A later item with the same id replaces the stored one.
     */
    public static boolean registerItem(Equipment item) {
        registeredItems.put(String.valueOf(item.getId()), item);
        return true;
    }

}
