/*
 * Builds models from lists of "group: member, ..." lines and checks what readData keeps or drops,
 * how groups named inside other groups are expanded, and the numbers behind the springs. A profile
 * between two groups is the square of their shared member count over the product of their sizes. A
 * member's resemblance to a group is the sum of its own groups' profiles with that group.
 */
package smg.VisualWho.Model;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

/**
 * Reading "group: member, member, ..." lines, nested groups, and the profiles and resemblances
 * that the springs are made from.
 */
public class VisualWhoDataModelTest
{
	static VisualWhoDataModel read(String... lines)
	{
		VisualWhoDataModel vwd = new VisualWhoDataModel();
		// readData takes a raw Vector of lines.
		vwd.readData(new Vector(Arrays.asList(lines)));
		return vwd;
	}

	@Test
	public void readsGroupLinesMergingRepeatsAndSkippingLinesWithoutMembersOrName()
	{
		// Lines without a colon, without a group name or without members are skipped. The two g
		// lines merge into a, b, c, d, with the spaces around names trimmed.
		VisualWhoDataModel vwd = read("no colon here", ": nameless", "g: a,  b ,c", "empty:", "g: d", "h: c");
		assertEquals("[a, b, c, d]", vwd.getGroup("g").getMemberNames().toString());
		assertTrue(vwd.groupExists("h"));
		assertFalse(vwd.groupExists("empty"));
		assertFalse(vwd.groupExists(""));
		assertNull(vwd.getMember("nameless"));
		// c is listed under both g and h.
		assertEquals(2, vwd.getMember("c").getGroups().size());
	}

	@Test
	public void nestedGroupsAreExpandedIntoTheirMembers()
	{
		VisualWhoDataModel vwd = read("inner: a, b", "outer: c, inner", "top: outer", "both: inner, outer");
		// inner's members take the place of its name, so outer holds c, a, b and inner itself is
		// not a member.
		assertEquals("[c, a, b]", vwd.getGroup("outer").getMemberNames().toString());
		assertEquals(3, vwd.getGroup("top").size());
		assertNull(vwd.getMember("inner"));
		assertTrue(vwd.getMember("a").getGroups().containsAll(Arrays.asList(
			vwd.getGroup("inner"), vwd.getGroup("outer"), vwd.getGroup("top"))));
		// both is reached from inner directly and through outer
		assertEquals(3, vwd.getGroup("inner").getGroups().size());

		// a member joining a nested group counts in every group that holds it
		vwd.getGroup("inner").addMember(new Member("z"));
		// The added member shows up in outer and top, and removing a from inner removes it from
		// top too.
		assertEquals("[c, a, b, z]", vwd.getGroup("outer").getMemberNames().toString());
		assertEquals(4, vwd.getGroup("top").size());
		vwd.getGroup("inner").removeMember("a");
		assertEquals(3, vwd.getGroup("top").size());
	}

	@Test
	public void profilesAreSharedMembersSquaredOverTheGroupSizesAndResemblancesSumThem()
	{
		VisualWhoDataModel vwd = read("g: a, b, c, d", "h: c, d, e, f", "k: x, y");
		Group g = vwd.getGroup("g");
		Group h = vwd.getGroup("h");
		// g and h share c and d, so 2²/(4·4) = 0.25; g with itself is 4²/16 = 1; k shares nothing;
		// an unknown group gives -1.
		assertEquals(4.0 / 16, g.getProfile("h"), 1e-12);
		assertEquals(4.0 / 16, h.getProfile("g"), 1e-12);
		assertEquals(1.0, g.getProfile("g"), 1e-12);
		assertEquals(0.0, g.getProfile("k"), 1e-12);
		assertEquals(-1.0, g.getProfile("nowhere"), 1e-12);

		assertEquals(0.25, vwd.getMember("a").getResemblance(h), 1e-12);
		// c is in g and h, so its resemblance to h is 0.25 + 1 = 1.25; a is only in g, so 0.25.
		assertEquals(1.25, vwd.getMember("c").getResemblance(h), 1e-12);
		assertEquals(0.0, vwd.getMember("x").getResemblance(h), 1e-12);
	}
}
