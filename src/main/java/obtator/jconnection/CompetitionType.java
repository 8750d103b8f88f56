/*
 * Names the four situations in which a login meets a competing session, and gives each one the tag
 * constants for its message, title and button captions, plus a shared details line and icon.
 * typeByParams picks the situation from three flags, and the getters return the tags that the
 * constructor fixed.
 */
package obtator.jconnection;

import trader.common.IconSource;
import obtator.trader.common.LauncherImages;
import obtator.trader.common.tag.CompetitionTags;
import obtator.trader.common.tag.ConnectionStatus;

public enum CompetitionType {
   /**
    * The two login constants share a message and a title and differ only in their continue
    * caption. Only COMPETITION_WITH_READ_ONLY passes a fourth tag, so the other three return null
    * from swithROToRWLoginCaptionTag.
    */
   COMPETION_ON_INITIAL_LOGIN(CompetitionTags.LOGIN_MSG, CompetitionTags.LOGIN_TITLE, CompetitionTags.CONTINUE_INITIAL_CAPTION),
   COMPETION_ON_RECONNECT(CompetitionTags.LOGIN_MSG, CompetitionTags.LOGIN_TITLE, CompetitionTags.CONTINUE_RECONNECT_CAPTION),
   COMPETITION_WITH_READ_ONLY(CompetitionTags.READ_ONLY_MSG, CompetitionTags.READ_ONLY_TITLE, CompetitionTags.CONTINUE_RO_CAPTION, CompetitionTags.SWITCH_RO_TO_RW_CAPTION),
   COMPETITION_JUST_SWITCHED_RO_TO_RW(CompetitionTags.JUST_SWITCHED_MSG, CompetitionTags.READ_ONLY_TITLE, CompetitionTags.CONTINUE_RO_CAPTION);

   private final ConnectionStatus m_msgTag;
   private final ConnectionStatus m_titleTag;
   private final ConnectionStatus m_cancelCaptionTag;
   private final ConnectionStatus m_continueLoginCaptionTag;
   private final ConnectionStatus m_swithROToRWLoginCaptionTag;

   public ConnectionStatus msgTag() {
      return this.m_msgTag;
   }

   public ConnectionStatus titleTag() {
      return this.m_titleTag;
   }

   public ConnectionStatus cancelCaptionTag() {
      return this.m_cancelCaptionTag;
   }

   public ConnectionStatus continueLoginCaptionTag() {
      return this.m_continueLoginCaptionTag;
   }

   public ConnectionStatus swithROToRWLoginCaptionTag() {
      return this.m_swithROToRWLoginCaptionTag;
   }

   public ConnectionStatus detailsLineTag() {
      return CompetitionTags.DETAILS_LINE;
   }

   public IconSource icon() {
      return LauncherImages.ICON;
   }

   private CompetitionType(ConnectionStatus msgTag, ConnectionStatus titleTag, ConnectionStatus continueLoginCaptionTag) {
      this(msgTag, titleTag, continueLoginCaptionTag, null);
   }

   private CompetitionType(ConnectionStatus msgTag, ConnectionStatus titleTag, ConnectionStatus continueLoginCaptionTag, ConnectionStatus swithROToRWLoginCaptionTag) {
      // Every constant gets the same cancel caption; only the other captions vary.
      this.m_cancelCaptionTag = CompetitionTags.CANCEL_CAPTION;
      this.m_msgTag = msgTag;
      this.m_titleTag = titleTag;
      this.m_continueLoginCaptionTag = continueLoginCaptionTag;
      this.m_swithROToRWLoginCaptionTag = swithROToRWLoginCaptionTag;
   }

   /**
    * readOnly takes precedence over justSwitched, which takes precedence over reconnect: (true,
    * true, true) gives COMPETITION_WITH_READ_ONLY, and (true, false, false) gives
    * COMPETION_ON_RECONNECT.
    */
   public static CompetitionType typeByParams(boolean reconnect, boolean readOnly, boolean justSwitched) {
      if (readOnly) {
         return COMPETITION_WITH_READ_ONLY;
      } else if (justSwitched) {
         return COMPETITION_JUST_SWITCHED_RO_TO_RW;
      } else {
         return reconnect ? COMPETION_ON_RECONNECT : COMPETION_ON_INITIAL_LOGIN;
      }
   }
}
