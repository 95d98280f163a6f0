package SelsaTia;

class WildcardMatcher
{
    /**
     * '*' matches any run of characters, '?' one character, any other character itself; the
     * whole text must match.
     */
    static boolean matches(String text, String pattern)
    {
        int t = 0;
        int p = 0;
        int star = -1;
        int starText = 0;
        while (t < text.length())
        {
            if (p < pattern.length() && (pattern.charAt(p) == '?' || pattern.charAt(p) == text.charAt(t)))
            {
                t++;
                p++;
            }
            else if (p < pattern.length() && pattern.charAt(p) == '*')
            {
                star = p++;
                starText = t;
            }
            else if (star != -1)
            {
                // let the last '*' take one more character and try again after it
                p = star + 1;
                t = ++starText;
            }
            else
            {
                return false;
            }
        }
        while (p < pattern.length() && pattern.charAt(p) == '*')
        {
            p++;
        }
        return p == pattern.length();
    }
}
