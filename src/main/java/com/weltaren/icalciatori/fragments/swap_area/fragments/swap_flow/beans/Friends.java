/*
 * Serializable data holder for one swap partner: their user details plus the lists of stickers to
 * give and to receive. Nested string fields start as empty strings, while the three top-level
 * fields start as null.
 */
package com.weltaren.icalciatori.fragments.swap_area.fragments.swap_flow.beans;

import java.io.Serializable;
import java.util.List;

public class Friends implements Serializable {

    public UserDetails friend_user_details;

    public List<StickerDetails> sticker_give_list;

    public List<StickerDetails> sticker_receive_list;

    public static class StickerDetails implements Serializable {

        public String uid = "";

        public String codice = "";

        public String descrizione = "";
    }

    public static class UserDetails implements Serializable {

        public String userid = "";

        public String nickname = "";

        public String exchanges_count = "";
    }
}
