Custom error page: #error.message#
