package obtator.trader.common.tag;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

import obtator.ji18n.Localizer;

class CompetitionTagsTest {

    /** A key resolves to its shared tag, and the tag's text is the Localizer's text for the key. */
    @Test
    void tagResolvesToItsText() {
        Tag tag = TagRegistry.getTag("More_Options");
        assertSame(CompetitionTags.MORE_OPTIONS, tag);
        assertEquals(Localizer.translate("More_Options"), tag.toDisplayString());
    }
}
