-- Stand-in for the host platform's tables that the project's SQL names, made in every route's database.
create table t_botp_log (
    fid bigint primary key,
    fstarttime timestamp,
    flogtype varchar(1),
    fttableid bigint default 0,
    fparentid bigint default 0
);
