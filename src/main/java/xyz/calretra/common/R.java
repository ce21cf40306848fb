package xyz.calretra.common;

public final class R
{


    private R()
    {
    }

    public static final class string
    {

        private string()
        {
        }

        public static int calretra_stl_image_load_failed = 2131820587;
        public static int calretra_stl_server_not_response = 2131820589;
        public static int calretra_stl_server_unknown_exception = 2131820590;

    }
}
