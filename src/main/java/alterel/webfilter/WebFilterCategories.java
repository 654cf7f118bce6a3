/*
 * Builds the fixed table of web-filter groups and their categories. createCategory reads each
 * category's stored allowed flag. The fallback for categories with nothing stored is false in the
 * Security Risk, Potentially Liable and Adult/Mature groups, and true in all the others.
 * createGroup also records each category's group id in WebFilter as a side effect. Group lookups
 * through WebFilter therefore depend on createAllGroups having run.
 */
package alterel.webfilter;

final class WebFilterCategories
{
	////////////////////////////////////////////////////////////////////////////////////

	private static WebFilterCategory createCategory(int id, String title, boolean allowDefault)
	{
		// Example: category 26 with nothing stored gives false. That value is then passed to
		// WebFilterCategory as its allowDefault, and the constructor reads storage again and sets
		// the blocked state in WebFilter.
		boolean allowed = WebFilterStorage.isCategoryAllowed(id, allowDefault);
		return new WebFilterCategory(title, id, allowed);
	}

	////////////////////////////////////////////////////////////////////////////////////

	private static WebFilterGroup createGroup(int id, String title, WebFilterCategory ...categories)
	{
		WebFilterGroup group;

		// The varargs array is handed to the group as is.
		group = new WebFilterGroup(id, title, categories);

		for(WebFilterCategory nextCategory: categories)
		{
			// Registers the category-to-group mapping in WebFilter, keyed by category id.
			WebFilter.setGroupId(nextCategory.categoryId, id);
		}
		return group;
	}

	////////////////////////////////////////////////////////////////////////////////////

	public static WebFilterGroup[] createAllGroups()
	{
		// Unrated (created first, listed last):
		WebFilterGroup unratedGroup = createGroup(0, "Unrated",
				createCategory(0, "Unrated", true)
		);

		// Array order is display order, not id order: groups 5, 1, 2, 4, 7, 6 and then 0. There is
		// no group 3. All ids are in 0 to 7, inside the ten statistics slots of
		// WebFilterStatsFile. The Unrated group's createGroup call runs before all the others.
		return new WebFilterGroup[] {
			// Security Risk:
			createGroup(5, "Security Risk",
					createCategory(26, "Malicious Websites", false),
					createCategory(61, "Phishing", false),
					createCategory(86, "Spam URLs", false)
			),
			// Potentially Liable:
			createGroup(1, "Potentially Liable",
					createCategory(83, "Child Abuse", false),
					createCategory(5, "Discrimination", false),
					createCategory(1, "Drug Abuse", false),
					createCategory(3, "Hacking", false),
					createCategory(4, "Illegal or Unethical", false),
					createCategory(62, "Plagiarism", false),
					createCategory(59, "Proxy Avoidance", false),
					createCategory(6, "Explicit Violence", false),
					createCategory(12, "Extremist everything", false)
			),
			// Adult/Mature Content:
			createGroup(2, "Adult/Mature Content",
					createCategory(7, "Abortion", false),
					createCategory(9, "Advocacy Organizations", false),
					createCategory(8, "Other Adult Materials", false),
					createCategory(64, "Alcohol", false),
					createCategory(2, "Alternative Beliefs", false),
					createCategory(11, "Gambling", false),
					createCategory(66, "Lingerie and Swimsuit", false),
					createCategory(57, "Marijuana", false),
					createCategory(13, "Nudity and Risque", false),
					createCategory(14, "Pornography", false),
					createCategory(63, "Sex Education", false),
					createCategory(67, "Sports Hunting and War Games", false),
					createCategory(65, "Tobacco", false),
					createCategory(16, "Weapons (Sales)", false),
					createCategory(15, "Dating",false)
			),
			// Bandwidth Consuming:
			createGroup(4, "Bandwidth Consuming",
					createCategory(24, "File Sharing and Storage", true),
					createCategory(19, "Freeware and Software Downloads", true),
					createCategory(75, "Internet Radio and TV", true),
					createCategory(76, "Internet Telephony", true),
					createCategory(72, "Peer-to-peer File Sharing", true),
					createCategory(25, "Streaming Media and Download", true)
			),
			// General Interest - Business:
			createGroup(7, "General Interest - Business",
					createCategory(53, "Armed Forces", true),
					createCategory(49, "Business", true),
					createCategory(31, "Finance and Banking", true),
					createCategory(43, "General Organizations", true),
					createCategory(51, "Government and Legal Organizations", true),
					createCategory(50, "Information and Computer Security", true),
					createCategory(52, "Information Technology", true),
					createCategory(41, "Search Engines and Portals", true),
					createCategory(81, "Secure Websites", true),
					createCategory(56, "Web Hosting", true),
					createCategory(84, "Web-based Applications", true)
			),
			// General Interest - Personal:
			createGroup(6, "General Interest - Personal",
					createCategory(17, "Advertising", true),
					createCategory(29, "Arts and Culture", true),
					createCategory(18, "Brokerage and Trading", true),
					createCategory(77, "Child Education", true),
					createCategory(82, "Content Servers", true),
					createCategory(71, "Digital Postcards", true),
					createCategory(85, "Domain Parking", true),
					createCategory(54, "Dynamic Content", true),
					createCategory(30, "Education", true),
					createCategory(28, "Entertainment", true),
					createCategory(58, "Folklore", true),
					createCategory(20, "Games", true),
					createCategory(40, "Global Religion", true),
					createCategory(33, "Health and Wellness", true),
					createCategory(69, "Instant Messaging", true),
					createCategory(34, "Job Search", true),
					createCategory(35, "Medicine", true),
					createCategory(55, "Meaningless Content", true),
					createCategory(36, "News and Media", true),
					createCategory(70, "Newsgroups and Message Boards", true),
					createCategory(87, "Personal Privacy", true),
					createCategory(48, "Personal Vehicles", true),
					createCategory(80, "Personal Websites and Blogs", true),
					createCategory(38, "Political Organizations", true),
					createCategory(78, "Real Estate", true),
					createCategory(39, "Reference", true),
					createCategory(79, "Restaurant and Dining", true),
					createCategory(42, "Shopping and Auction", true),
					createCategory(37, "Social Networking", true),
					createCategory(44, "Society and Lifestyles", true),
					createCategory(46, "Sports", true),
					createCategory(47, "Travel", true),
					createCategory(68, "Web Chat", true),
					createCategory(23, "Web-based Email", true)
			),
			unratedGroup,
		};
	}

	////////////////////////////////////////////////////////////////////////////////////
}
