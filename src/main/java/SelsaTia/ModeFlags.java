package SelsaTia;

class ModeFlags
{
    /**
     * Whether the flag is listed in the system property SelsaTia.modeFlags (comma-separated flag
     * numbers), read on each call.
     */
    static boolean isEnabled(int flag)
    {
        final String setting = System.getProperty("SelsaTia.modeFlags");
        if (setting == null)
        {
            return false;
        }
        final String[] flags = setting.split(",");
        for (int i = 0; i < flags.length; i++)
        {
            if (flags[i].trim().equals(String.valueOf(flag)))
            {
                return true;
            }
        }
        return false;
    }
}
