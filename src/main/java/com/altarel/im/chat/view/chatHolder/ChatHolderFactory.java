package com.altarel.im.chat.view.chatHolder;

/**
 * The row of each message type: 1 text, 2 image, 5 gif, 9 file, 10 tip, 40 dice, 42/43/45 and 8
 * cards, 85 chat history, 87 product card, 100–145 call notices; others show as text.
 */
public class ChatHolderFactory {
    public static final int TYPE_TEXT = 1;
    public static final int TYPE_IMAGE = 2;
    public static final int TYPE_GIF = 5;
    public static final int TYPE_CARD = 8;
    public static final int TYPE_FILE = 9;
    public static final int TYPE_TIP = 10;
    public static final int TYPE_DICE = 40;
    public static final int TYPE_HISTORY = 85;
    public static final int TYPE_PRODUCT = 87;

    /** The kind of row (one per holder class) a message type takes. */
    public static int rowKind(int type) {
        // Call notices 100–145 all take the single row kind 100. The range check runs before the
        // switch, so none of them reaches the text default.
        if (type >= 100 && type <= 145) {
            return 100;
        }
        switch (type) {
            case TYPE_IMAGE: case TYPE_GIF: case TYPE_FILE: case TYPE_TIP: case TYPE_DICE:
            case TYPE_HISTORY: case TYPE_PRODUCT: case TYPE_CARD:
                return type;
            // 42, 43 and 45 have no row of their own and share the card row with type 8.
            case 42: case 43: case 45:
                return TYPE_CARD;
            default:
                return TYPE_TEXT;
        }
    }

    /**
     * rowKind is a value returned by rowKind(); any other value gets a TextHolder.
     */
    public static BaseChatHolder create(int rowKind) {
        switch (rowKind) {
            case 100: return new CallHolder();
            case TYPE_IMAGE: return new ImageHolder();
            case TYPE_GIF: return new GifHolder();
            case TYPE_FILE: return new FileHolder();
            case TYPE_TIP: return new TipHolder();
            case TYPE_DICE: return new DiceHolder();
            case TYPE_HISTORY: return new HistoryHolder();
            case TYPE_PRODUCT: return new ProductHolder();
            case TYPE_CARD: return new CardHolder();
            default: return new TextHolder();
        }
    }
}
