<cfexit method="exittag">
