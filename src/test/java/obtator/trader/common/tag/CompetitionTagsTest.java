package obtator.trader.common.tag;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

class CompetitionTagsTest {

    /** A key resolves to its shared tag, whose text comes from the Localizer. */
    @Test
    void tagResolvesToItsText() {
        Tag tag = TagRegistry.getTag("More_Options");
        assertSame(CompetitionTags.MORE_OPTIONS, tag);
        assertEquals(obtator.ji18n.Localizer.translate("More_Options"), CompetitionTags.EXPAND_MORE.getText());
    }

}
